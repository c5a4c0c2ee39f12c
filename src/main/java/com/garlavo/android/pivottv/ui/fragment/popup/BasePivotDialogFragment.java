/*
 * Base dialog fragment that owns a task context and an image task context and moves both through
 * the fragment lifecycle. Both are created in onActivityCreated, follow start, resume, pause, stop
 * and hide/show, and are destroyed in onDestroy. Subclasses supply the layout and a page name,
 * which is tracked when the view is created and closed when it is destroyed. initTheme shapes the
 * dialog window through overridable hooks, applied in a fixed order: size, position attributes,
 * gravity, then cancel on outside touch.
 */
package com.garlavo.android.pivottv.ui.fragment.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.garlavo.android.pivottv.application.PivotApplication;
import com.garlavo.android.pivottv.interfaces.HeaderViewSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.util.GaaUtil;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

public abstract class BasePivotDialogFragment extends DialogFragment {
	/**
	 * getTaskContext exposes this context; it is paused while the fragment is paused or hidden.
	 */
	private final TaskContext mTaskContext = new TaskContext();
	private final ImageTaskContext mImageTaskContext = new ImageTaskContext();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle();
	}

	protected void setStyle() {
		setStyle(STYLE_NO_TITLE, 0);
		// The second call overwrites the style set by the first, so the dialog ends up with
		// STYLE_NO_FRAME.
		setStyle(STYLE_NO_FRAME, 0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		GaaUtil.trackPageViewed(getActivity(), getPageName());
		return inflater.inflate(getLayout(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The contexts are created here, after the activity exists and before any later lifecycle
		// call starts or resumes them.
		mTaskContext.create();
		mImageTaskContext.create();

		// Runs after super, once the dialog's window is available to the hooks.
		initTheme();
	}

	protected void initTheme() {
		Window window = getDialog().getWindow();
		setWidthHeight(window);
		setAttributes(window);
		setGravity(window);
		setCanceledOnTouchOutside(getDialog());
	}

	public ImageTaskContext getImageTaskContext() {
		return mImageTaskContext;
	}

	public ImageTask obtainImageTask() {
		// Tasks obtained here are bound to this fragment's image context and so follow its
		// lifecycle.
		return ImageTask.obtain(mImageTaskContext);
	}

	/**
	 * Three fetcher families exist: themed, temporary and persistent. Each overload below builds a
	 * task from a URI and a view, optionally with a progress bar and an error resource, bound to
	 * mImageTaskContext.
	 */
	public void fetchThemedImage(ImageTask task) {
		ImageFetcher.getThemedFetcher().execute(task);
	}

	public void fetchThemedImage(String uri, View view) {
		fetchThemedImage(ImageTask.obtain(mImageTaskContext, uri, view));
	}

	public void fetchThemedImage(String uri, View view,
								 ProgressBar progress, int errorResId) {
		fetchThemedImage(ImageTask.obtain(
				mImageTaskContext, uri, view, progress, errorResId));
	}

	public void fetchTemporaryImage(ImageTask task) {
		ImageFetcher.getTemporaryFetcher().execute(task);
	}

	public void fetchTemporaryImage(String uri, View view) {
		fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, uri, view));
	}

	public void fetchTemporaryImage(String uri, View view,
									ProgressBar progress, int errorResId) {
		fetchTemporaryImage(ImageTask.obtain(
				mImageTaskContext, uri, view, progress, errorResId));
	}

	public void fetchPersistentImage(ImageTask task) {
		ImageFetcher.getPersistentFetcher().execute(task);
	}

	public void fetchPersistentImage(String uri, View view) {
		fetchPersistentImage(ImageTask.obtain(mImageTaskContext, uri, view));
	}

	public void fetchPersistentImage(String uri, View view,
									 ProgressBar progress, int errorResId) {
		fetchPersistentImage(ImageTask.obtain(
				mImageTaskContext, uri, view, progress, errorResId));
	}


	@Override
	public void onStart() {
		super.onStart();
		mImageTaskContext.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		mTaskContext.resume();
		mImageTaskContext.resume();
	}

	@Override
	public void onPause() {
		// Pausing happens before super.onPause, while resuming happens after super.onResume.
		mTaskContext.pause();
		mImageTaskContext.pause();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		mImageTaskContext.stop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding pauses tasks and hides images; showing the fragment again reverses both.
		if (hidden) {
			mTaskContext.pause();
			mImageTaskContext.hide();
		} else {
			mTaskContext.resume();
			mImageTaskContext.show();
		}
	}

	@Override
	public void onDestroy() {
		// Both contexts are destroyed before super.onDestroy.
		mTaskContext.destroy();
		mImageTaskContext.destroy();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Paired with the trackPageViewed call made in onCreateView.
		GaaUtil.trackPageClosed(getActivity());
		super.onDestroyView();
	}

	public TaskContext getTaskContext() {
		return mTaskContext;
	}

	protected abstract int getLayout();

	protected abstract String getPageName();

	protected void setWidthHeight(Window window) {
		// The default fills the screen; subclasses override this for smaller popups.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	protected void setAttributes(Window window) {
		WindowManager.LayoutParams lp = window.getAttributes();
		// Offsets are measured from the position set by the gravity hook.
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
	}

	protected void setGravity(Window window) {
		window.setGravity(Gravity.CENTER);
	}

	protected void setCanceledOnTouchOutside(Dialog dialog) {
		dialog.setCanceledOnTouchOutside(true);
	}


	protected final PivotApplication getPivotApplication() {
		// The host activity must be a BasePivotActivity, or this cast throws ClassCastException.
		return ((BasePivotActivity) getActivity()).getPivotApplication();
	}

	protected int getHeaderViewHeight() {
		// Returns 0 when the activity does not implement HeaderViewSupport.
		return getActivity() instanceof HeaderViewSupport ? ((HeaderViewSupport) getActivity()).getHeaderViewHeight() : 0;
	}

	protected void showDialogFragment(DialogFragment dialogFragment, String TAG) {
		// A null fragment is ignored.
		if (dialogFragment != null) {
			dialogFragment.show(getFragmentManager(), TAG);
		}

	}
}

/*
 * Static helpers that gate video playback and build the VideoParams describing it. playVideo
 * chooses a route. A blank sequence shows an error. Playback without user authentication runs
 * VideoStreamTask directly. Authenticated playback needs a preview login, which plays at once, or
 * an Adobe Pass login. The Adobe path must pass an authorization check and then token validation,
 * each behind its own loading dialog, before the stream task runs. With neither login the user is
 * sent to the Adobe login activity. The builders turn the current live channel or an on-demand
 * item into params with a name, program ID and tracking data.
 */
package com.garlavo.android.pivottv.ui.player;

import android.app.Activity;
import android.app.ProgressDialog;

import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.bean.LiveChannel;
import com.garlavo.android.pivottv.bean.home.Dl;
import com.garlavo.android.pivottv.bean.home.Doc;
import com.garlavo.android.pivottv.bean.ondemand.SubCategory;
import com.garlavo.android.pivottv.component.provider.Tracking;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class VideoUtil {

    /**
     * Live channel item types are compared with these values, ignoring case, to pick the tablet or
     * the phone feed.
     */
    private static final String S_ELEMENT_CONTENT_MEDIA_TYPE_ANDROID_TABLET = "ANDROIDTAB";
    private static final String S_ELEMENT_CONTENT_MEDIA_TYPE_ANDROID = "ANDROID";

    /**
     * Filled lazily from config on first use and reused afterwards.
     */
    private static String sResourceId;
    
    public static void playVideo(final Activity activity, final TaskContext taskContext, final String sequence, boolean isUserAuth, final PlayerPlaySupport supporter, final VideoParams params) {
        // The blank-sequence error shows only when the activity is non-null. With a null activity,
        // a blank sequence falls through to the branches below.
        if (activity != null && StringUtil.isBlankSpace(sequence)) {
            DialogHelper.showMessageDialog(activity, activity.getString(R.string.COMMON_DIALOG_TITLE_ALERT), activity.getString(R.string.VIDEO_ERR_DEFAULT),
                    activity.getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
        } else if (!isUserAuth) {
            excuteStreamTask(activity, taskContext, supporter, sequence, params);
        } else {
            boolean adobeLogined = PivotAdobeAccount.getInstance().isLogin();
            boolean previewLogined = PreviewAccount.getInstance().isLogin();
            // A preview login wins over an Adobe login. When both are logged in, authorization is
            // skipped.
            if (!adobeLogined && !previewLogined) {
                toLoginPage(activity);
            } else if (previewLogined) {
                excuteStreamTask(activity, taskContext, supporter, sequence, params);
            } else {
                // The callback runs only after the authorization check and the token validation
                // both succeed.
                checkAuthorization(activity, new Runnable() {
                    @Override
                    public void run() {
                        excuteStreamTask(activity, taskContext, supporter, sequence, params);
                    }
                });
            }
        }
    }
    
    private static String getResourceId(){
        // A null config value is not cached, so the config is read again on the next call.
        if(null == sResourceId){
            sResourceId =  ConfigManager.getValue("adobePassResourceId");
        }
        return sResourceId;
    }

    private static void checkAuthorization(final Activity activity, final Runnable callback) {
        // activity must be non-null here because getString is called on it before the dialog
        // helper can check it.
        final ProgressDialog dialog = showLoadingDialog(activity, activity.getString(R.string.GET_AUTHORIZATION));
        PivotAdobeAccount.getInstance().checkAuthorization(getResourceId(), new AdobeListenerCheckAuthorization() {
            @Override
            public void onCheckAuthorizationSuccess(String token, String message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The first dialog is dismissed before validateMVPDToken shows the second, so only
                // one loading dialog is visible at a time.
                validateMVPDToken(activity, token, callback);
            }

            @Override
            public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // On failure the callback never runs; the user only sees the no-access alert.
                showNoAccess(activity);
            }

        });
    }

    private static void validateMVPDToken(final Activity activity, String token, final Runnable callback) {
        final ProgressDialog dialog = showLoadingDialog(activity, activity.getString(R.string.ADOBE_PASS_VALIDATE_TOKEN));
        PivotAdobeAccount.getInstance().validateToken(token, null, new ValidateMVPDTokenListener() {
            @Override
            public void onValidateTokenSuccess(String responce) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                callback.run();
            }

            @Override
            public void onValidateTokenFailed(AdobeFailedSupporter.AdobeError error, String responce) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showNoAccess(activity);
            }
        });

    }

    private static void showNoAccess(Activity activity) {
        // Skips the alert when the activity is finishing, so no dialog is attached to a closing
        // window.
        if (!activity.isFinishing()) {
            DialogHelper.showMessageDialog(activity, activity.getString(R.string.COMMON_DIALOG_TITLE_ALERT), activity.getString(R.string.VIDEO_NEED_ACCESS),
                    activity.getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
        }
    }

    private static void toLoginPage(Activity activity) {
        PivotAdobeAccount.toAdobeLoginActivity(activity, false);
    }

    private static void excuteStreamTask(final Activity activity, final TaskContext taskContext, final PlayerPlaySupport supporter, final String sequence, final VideoParams params) {
        // Builds a new task for each request.
        new VideoStreamTask(activity, taskContext, supporter, sequence, params).execute();
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so the caller must dismiss
     * it; it returns null for a null activity.
     */
    public static ProgressDialog showFethcingVideo(Activity activity) {
        if (activity == null) {
            return null;
        }
        ProgressDialog loadingDialog = new ProgressDialog(activity);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(activity.getString(R.string.COMMON_DIALOG_MESSAGE_FETCHVIDEOS));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }
    
    /**
     * Same setup as the fetching dialog but with a caller-supplied message; it returns null when
     * either argument is null.
     */
    public static ProgressDialog showLoadingDialog(Activity activity, String msg){
        if (activity == null || msg == null) {
            return null;
        }
        ProgressDialog loadingDialog = new ProgressDialog(activity);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(msg);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }
    
    public static VideoParams buildVideoRequestLive(boolean isPhone){
        VideoParams param = null;
        String matchType = isPhone?S_ELEMENT_CONTENT_MEDIA_TYPE_ANDROID:S_ELEMENT_CONTENT_MEDIA_TYPE_ANDROID_TABLET;
        LiveChannel channel = CustomData.getCurrentInstance().getLiveChannel();
        if (channel != null && channel.getChannel() != null) {
            LiveChannel.Item[] items = channel.getChannel().getItem();
            if (items != null && items.length > 0) {
                LiveChannel.Item item = null;
                // The first non-null item whose type matches is used and later matches are
                // ignored. For example, with isPhone true and types "ANDROIDTAB" then "android",
                // the second item is chosen.
                for (LiveChannel.Item i : items) {
                    if (i == null) {
                        continue;
                    }
                    if (matchType.equalsIgnoreCase(i.getType())) {
                        item = i;
                        break;
                    }
                }
                // When there is no channel, no items or no matching item, the method returns null,
                // so callers must handle null.
                if (item != null) {
                    // A missing group gives an empty URL rather than null.
                    param = new VideoParams(item.getGroup() == null ? "" : item.getGroup().getUrl());
                    param.setLive(true);
                    String channelFeedTitle = channel.getChannel() != null ? channel.getChannel().getTitle() : null;
                    param.setName(channelFeedTitle);
                    String id = item.getGuid();
                    param.setProgramId(id);
                    // A null title is concatenated as text, so guid "123" with no title gives the
                    // label "123:null".
                    Tracking tracking = new Tracking(Tracking.TRACKING_CATEGORY.CHANNEL_LIVE, id + ":" + channelFeedTitle);
                    param.setTrackingParams(tracking);
                }
            }
        }
        return  param;
    }
    
    public static VideoParams buildVideoRequest(OnDemandSupport demandorter) {
        // Always returns non-null params with a null URL; VideoStreamTask later sets the URL. A
        // null argument returns these bare params with no name, program ID or tracking set.
        VideoParams param = new VideoParams(null);
        Tracking tracking;
        String titile = null;
        if (demandorter != null) {
            // Doc and SubCategory use the sequence as the program ID, while Dl uses the ID. Any
            // other type also gets the sequence but no name, so the title stays null.
            if(demandorter instanceof Doc){
                Doc doc = (Doc) demandorter;
                titile = doc.getName();
                param.setName(titile);
                param.setProgramId(demandorter.getSequence());
            }else if(demandorter instanceof Dl){
                Dl dl = (Dl) demandorter;
                titile = dl.getTitle();
                param.setName(titile);
                param.setProgramId(demandorter.getId());
            }else if(demandorter instanceof SubCategory){
                SubCategory demand = (SubCategory) demandorter;
                titile = demand.getName();
                param.setName(titile);
                param.setProgramId(demandorter.getSequence());
            }else{
                param.setProgramId(demandorter.getSequence());
            }
            // The tracking label is the ID and title joined by a colon. For example, ID "55" with
            // title "News" gives "55:News", and an unnamed type gives "55:null".
            tracking = new Tracking(Tracking.TRACKING_CATEGORY.VIDEOS, demandorter.getId() + ":" + titile);
            param.setTrackingParams(tracking);
            param.setLive(false);
        }
        return param;
    }
}

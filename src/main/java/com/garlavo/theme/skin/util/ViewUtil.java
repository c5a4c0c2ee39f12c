/*
 * Applies skin resources to views and records which resource ids were applied, so they can be
 * applied again later. The skinResetRes overloads read the background, src and textColor ids from
 * a view's XML attributes, put skinned drawables or colors on the view, and return a holder of
 * those ids. refreshViewRes takes such a holder and reapplies each non-zero id. Drawable lookups
 * go through getSkinDrawable, which builds a file path from a Res's type and name. The method*
 * helpers update a holder when code sets resources on a view directly, and everyView walks a view
 * tree depth first.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.widget.NLColorStateList;
import com.garlavo.theme.skin.widget.NLWidgetIdReadable;
import com.garlavo.theme.util.ResUtil;

import java.io.File;

/**
 * 关于View的Resource的修改的工具包
 * <br><b>注意事项</b>
 * <br><b>1.</b> 大部分方法会过滤View
 */
public class ViewUtil {
	
	/**
	 * 设置背景资源
	 * <br>1.修改换肤元素的背景
	 */
	public static NLViewResHolder skinResetRes(View view, AttributeSet attrs) {
		// The holder keeps the attribute's id even when no skinned drawable was found, so
		// refreshViewRes can still reapply it. An id of 0 means the XML had no background.
		int backgroundResId = skinSetBackground(view, attrs);
		return new NLViewResHolder(backgroundResId);
	}
	/**
	 * 设置图片/背景资源
	 * <br>1.修改换肤图片的背景和图片
	 */
	public static NLImageViewResHolder skinResetRes(ImageView imgView, AttributeSet attrs) {
		// Background and image are resolved independently. A missing src gives an image id of 0
		// while the background may still be set.
		int backgroundResId = skinSetBackground(imgView, attrs);	
		int imageResId = skinSetImage(imgView, attrs);	
		return new NLImageViewResHolder(backgroundResId, imageResId);
	}
	/**
	 * 设置背景/字体颜色资源
	 * <br>1.修改换肤文字的背景和字体颜色
	 */
	public static NLTextViewResHolder skinResetRes(TextView textView, AttributeSet attrs) {
		int backgroundResId = skinSetBackground(textView, attrs);
		int textColorSListId = skinSetTextColorSList(textView, attrs);
		// A skinned color state list takes priority: the plain color is looked up only when
		// skinSetTextColorSList returned 0. So at most one of the two text ids in the holder is
		// non-zero.
		int textColorId = textColorSListId == 0 ? skinSetTextColor(textView, attrs) : 0;
		
		return new NLTextViewResHolder(backgroundResId, textColorId, textColorSListId);
	}
	
	/**
	 * 设置TextView的ColorStateList颜色
	 * @param textView 需要设置的TextView
	 * @param attrs XML
	 * @return textColor的资源ID
	 */
	private static int skinSetTextColorSList(TextView textView, AttributeSet attrs) {
		if (textView == null) {
			return 0;
		}
		
		// 取色值资源ID
		int textColorResId = ResUtil.getResourceId(attrs, "textColor");
		if (textColorResId == 0) {
			return 0;
		}
		
		// 若不使用皮肤,则返回0
		if (!SkinManager.isUseSkinModule()) {
			return 0;
		}
		
		// The id is turned into a Res so that its name can be used to find a state list in the
		// skin. textColorResId is returned only when a list was applied. Every other path returns
		// 0, which makes skinResetRes fall back to a plain text color.
		Res myRes = ResUtil.getIdResource(textView.getResources(), textColorResId);
		if (myRes != null) {
			String textColorName = myRes.getName();
			if (ColorStateListUtil.isHadColorSList(textView.getContext(), textColorName)) {
				ColorStateList textColors = ColorStateListUtil.getColorStateList(textView.getContext(), textColorName);
				if (textColors != null) {
					textView.setTextColor(textColors);
					// The success path recycles the Res before it returns. The recycle call after
					// the if covers the case where no list was applied.
					myRes.recycle();
					return textColorResId;
				}
			}
			myRes.recycle();
		}
		return 0;
	}
	
	/**
	 * Reapplies the ids stored in a holder by skinResetRes or by the method* helpers. A null
	 * holder does nothing and zero ids are skipped. Text color is handled only for an
	 * NLReadableTextView paired with a text holder.
	 */
	public static void refreshViewRes(View view, NLViewResHolder resHolder) {
		if (resHolder == null) {
			return;
		}

		int backgroundResId = resHolder.getBackgroundResId();
		if (backgroundResId != 0) {
			view.setBackgroundResource(backgroundResId);
		}
		if ((view instanceof ImageView) && (resHolder instanceof NLImageViewResHolder)) {
			ImageView imgView = (ImageView) view;
			NLImageViewResHolder holder = (NLImageViewResHolder) resHolder;
			int imageResId = holder.getImageResId();
			if (imageResId != 0) {
				imgView.setImageResource(imageResId);
			}
		}
		if ((view instanceof NLReadableTextView) && (resHolder instanceof NLTextViewResHolder)) {
			TextView textView = (TextView) view;
			NLTextViewResHolder holder = (NLTextViewResHolder) resHolder;
			// The state list is tried first. If it fails (id 0, no skin list, or the view is not a
			// TextView), the plain color id is resolved through getColor.
			boolean dealOk = setColorStateList(view, holder.getTextColorSListId());
			if (!dealOk) {
				int textColorId = holder.getTextColorId(); 
				if (textColorId != 0) {
					// The skin colour is preferred, falling back to the app resources.
					textView.setTextColor(getColor(view.getContext(), textColorId));
				}
			}
		}
	}
	
	/**
	 * Returns true only when a non-zero id maps to a skinned state list and the view is a
	 * TextView. The Res is recycled on every path where one was obtained.
	 */
	private static boolean setColorStateList(View view, int textColorResId) {
		boolean isOk = false;
		if (textColorResId != 0) {
			Res myRes = ResUtil.getIdResource(view.getResources(), textColorResId);
			if (myRes != null) {
				String textColorName = myRes.getName();
				if (ColorStateListUtil.isHadColorSList(view.getContext(), textColorName)) {
					ColorStateList textColors = ColorStateListUtil.getColorStateList(view.getContext(), textColorName);
					if (textColors != null && (view instanceof TextView)) {
						TextView textView = (TextView) view;
						textView.setTextColor(textColors);
						isOk = true;
					}
				}
				myRes.recycle();
			}
		}
		return isOk;
	}
	
	/**
	 * 设置View背景
	 * @param view 需要设置的view
	 * @param attrs XML
	 * @return 背景资源ID
	 */
	public static int skinSetBackground(View view, AttributeSet attrs) {
		if (view == null) {
			return 0;
		}
		
		int backgroundResourceId = ResUtil.getResourceId(attrs, "background");
		if (backgroundResourceId == 0) {
			return 0;
		}
		
		// The boolean result is ignored. The attribute's id is returned even when the skin had no
		// matching drawable and the view keeps its XML background.
		skinSetBackground(view, backgroundResourceId);
		
		return backgroundResourceId;
	}
	
	/**
	 * 设置TextView的Color颜色
	 * @param textView 需要设置的TextView
	 * @param attrs XML
	 * @return textColor的资源ID
	 */
	public static int skinSetTextColor(View textView, AttributeSet attrs) {
		if (textView == null) {
			return 0;
		}
		
		// 取色值资源ID
		int textColorResId = ResUtil.getResourceId(attrs, "textColor");
		if (textColorResId == 0) {
			return 0;
		}
		
		// 若不使用皮肤,则返回0
		if (!SkinManager.isUseSkinModule()) {
			return 0;
		}
		
		// Unlike the state-list version, this returns textColorResId whenever the attribute exists
		// and the skin module is on. It does so whether or not a skin color was found or the view
		// is a TextView. refreshViewRes later resolves that id through getColor, which falls back
		// to the app's own color.
		Res myRes = ResUtil.getIdResource(textView.getResources(), textColorResId);
		
		// 取Res文件的名字
		String textColorName = null;
		if (myRes != null) {
			textColorName = myRes.getName();
			
			if (ColorUtil.isHadColor(textColorName)) {
				if (textView instanceof TextView) {
					((TextView)textView).setTextColor(ColorUtil.getSkinColor(textColorName));
					if (myRes != null) {					
						myRes.recycle();
					}
					return textColorResId;
				}
			}
		}
		
		if (myRes != null) {
			myRes.recycle();
		}
		return textColorResId;
	}
	
	/**
	 * 设置View图片
	 * @param imgView 需要设置的view
	 * @param attrs XML
	 * @return 图片ID
	 */
	public static int skinSetImage(ImageView imgView, AttributeSet attrs) {
		if (imgView == null) {
			return 0;
		}
		
		int imageResourceId = ResUtil.getResourceId(attrs, "src");
		if (imageResourceId == 0) {
			return 0;
		}
		
		// The boolean result is ignored, as with the background, so the src id is returned even
		// when no skinned image replaced it.
		skinSetImage(imgView, imageResourceId);
		
		return imageResourceId;
	}

	/**
	 * 获取皮肤中的Drawable
	 * @param context
	 * @param backgroundResourceId 资源ID
	 * @return 图片Drawable
	 */
	@SuppressWarnings("deprecation")
	public static Drawable skinGetDrawable(Context context, int backgroundResourceId) {
		// 若不使用皮肤模块,则返回
		if (!SkinManager.isUseSkinModule()) {
			return null;
		}
		
		Drawable drawable = null;
		if (backgroundResourceId != 0) {
			Res myRes = ResUtil.getIdResource(context.getResources(), backgroundResourceId);
			if (myRes != null) {
				// 获取背景图片资源
				ResType type = myRes.getType();
				// Drawable ids go through the skin file lookup, and color ids become a
				// ColorDrawable of the skin color, so a background set to a color resource can
				// still be skinned. Any other type leaves the result null.
				if (ResType.drawable == type) {
					drawable = getSkinDrawable(context, myRes);
				} else if (ResType.color == type) {
					String colorName = myRes.getName();
					if (ColorUtil.isHadColor(colorName)) {
						drawable = new ColorDrawable(ColorUtil.getSkinColor(colorName));
					}
				}
			}
			
			if (myRes != null) {
				myRes.recycle();
			}
		}

		return drawable;
	}
	
	/**
	 * 设置View背景
	 * @param view 需要设置的view
	 * @param backgroundResourceId 资源ID
	 */
	public static boolean skinSetBackground(View view, int backgroundResourceId) {
		if (view == null) {
			return false;
		}
		
		Res myRes = ResUtil.getIdResource(view.getResources(), backgroundResourceId);
		// getSkinDrawable returns null for a null Res or when the skin module is off. In either
		// case the background is left unchanged and false is returned.
		Drawable draw = getSkinDrawable(view.getContext(), myRes);
		
		if (myRes != null) {
			myRes.recycle();
		}
		// 设置图片给View
		if (draw != null) {
			view.setBackgroundDrawable(draw);
			return true;
		}

		return false;
	}
	
	/**
	 * 设置View图片
	 * @param imgView 需要设置的view
	 * @param imageResourceId 资源ID
	 */
	public static boolean skinSetImage(ImageView imgView, int imageResourceId) {
		if (imgView == null) {
			return false;
		}
		
		Res myRes = ResUtil.getIdResource(imgView.getResources(), imageResourceId);
		Drawable draw = getSkinDrawable(imgView.getContext(), myRes);
		if (myRes != null) {
			myRes.recycle();
		}
		
		// 设置图片给View
		if (draw != null) {
			imgView.setImageDrawable(draw);
			return true;
		}

		return false;
	}
	
	/**
	 * 获取皮肤中的Drawable
	 * 注意，返回值需要你传入的myRes载入后进行回收
	 * @param context Context
	 * @param myRes Res
	 * @return Drawable
	 */
	public static Drawable getSkinDrawable(Context context, Res myRes) {
		if (!SkinManager.isUseSkinModule()) {
			return null;
		}
		// Accepting null lets callers pass the result of ResUtil.getIdResource straight in. They
		// still have to recycle the Res themselves afterwards.
		if (myRes == null) {
			return null;
		}
		
		Drawable draw = null;
		// The path without an extension is what ResUtil.isContainsResource checks. For example, a
		// Res whose type prints as drawable and whose name is bg gives /drawable/bg, and the tries
		// below use /drawable/bg.png, /drawable/bg.9.png and /drawable/bg.xml.
		String fileName = getShortPath(myRes, "");

		// 若不包含该资源，则返回
		if (!ResUtil.isContainsResource(fileName)) {
			return null;
		}

		// 优先查找.png图片
		String shortPath = getShortPath(myRes, ".png");
		// Each short path is expanded to a full path by SkinManager and loaded with the Res passed
		// along. The first non-null drawable ends the search, and if all three tries fail the
		// result is null.
		String systemPath = SkinManager.getResourceFullPath(shortPath);
		draw = ResUtil.getDrawableFromStorage(context, systemPath, myRes);
		if (draw != null) {
			return draw;
		}

		// 其次查找点9图
		shortPath = getShortPath(myRes, ".9.png");
		systemPath = SkinManager.getResourceFullPath(shortPath);
		draw = ResUtil.getDrawableFromStorage(context, systemPath, myRes);
		if (draw != null) {
			return draw;
		}

		// 最后查找xml文件，形如selector（包括制作成的点9图）
		shortPath = getShortPath(myRes, ".xml");
		systemPath = SkinManager.getResourceFullPath(shortPath);
		draw = ResUtil.getDrawableFromStorage(context, systemPath, myRes);
		if (draw != null) {
			return draw;
		} 
		
		return draw;
	}
	
	private static String getShortPath(Res res, String ext) {
		if (res == null) {
			return null;
		}
		// Concatenates the separator, the type's string form, the separator, the name and ext.
		return File.separator + res.getType() + File.separator + res.getName() + ext;
	}
	
	
	/**
	 * 对所有View的Action进行操作的接口
	 * <br>按照深度遍历
	 */
	public static void everyView(View view, EveryViewListener listener) {
		if (view == null || listener == null) {
			return;
		}
		
		// actionIn is called on each child of a group before descending into that child, and the
		// method descends only when actionIn returns true. The root itself reaches actionIn only
		// when it is not a ViewGroup.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = group.getChildAt(i);
				boolean ifContinue = listener.actionIn(childView);
				if (ifContinue) {
					everyView(childView, listener);
				}
			}
		} else {
			// For a root that is not a group, the return value has no children to gate, so it is
			// ignored.
			listener.actionIn(view);
		}
	}
	
	/**
	 * 遍历所有View的接口
	 *
	 */
	public static interface EveryViewListener {
		/**
		 * 遍历函数的具体实现
		 * @param view 当前进入的View
		 * @return boolean 若true,则下次遍历该View的子View
		 */
		public abstract boolean actionIn(View view);
	}
	
	/**
	 * 获取Drawable
	 * <br>包括系统资源getResource().getDrawable(id)
	 * @param context
	 * @param resId
	 * @return 图片Drawable
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int resId) {
		// A null context or an id of 0 gives null. Otherwise the skin drawable is tried first.
		if (context == null || resId == 0) {
			return null;
		}
		
		Res myRes = ResUtil.getIdResource(context.getResources(), resId);
		Drawable draw = getSkinDrawable(context, myRes);
		if (myRes != null) {
			myRes.recycle();
		}
		if (draw == null) {
			// Used when the skin module is off or no skin file matched, so the app's own drawable
			// is returned.
			draw = context.getResources().getDrawable(resId);
		}
		return draw;
	}
	
	/**
	 * 获取颜色
	 * <br>优先使用皮肤，而后调用系统getResource().getColor(id)
	 * @param context
	 * @param resId
	 * @return 颜色值
	 */
	public static int getColor(Context context, int resId) {
		int color;
		// The name is copied out before the Res is recycled, because the name is the only part
		// used afterwards. If no Res was found, colorName stays null and the skin check below
		// decides.
		Res myRes = ResUtil.getIdResource(context.getResources(), resId);
		String colorName = null;
		if (myRes != null) {
			colorName = myRes.getName();
		}
		if (myRes != null) {
			myRes.recycle();
		}
				
		if (ColorUtil.isHadColor(colorName)) {
			color = ColorUtil.getSkinColor(colorName);
		} else {
			// Without a skin color, the app's own color for resId is used.
			color = context.getResources().getColor(resId);
		}		
		return color;
	}
	
	/**
	 * Copies the id of an NLWidgetIdReadable drawable into the holder's background id. Any other
	 * drawable, including null, leaves the stored id unchanged, so a later refreshViewRes
	 * reapplies the old one.
	 */
	public static void methodSetBackgroundDrawable(NLViewResHolder resHolder, Drawable drawable) {
		if (resHolder == null) {
			return;
		}
		if (drawable != null && drawable instanceof NLWidgetIdReadable) {
			int id = ((NLWidgetIdReadable) drawable).getId();
			resHolder.setBackgroundResId(id);
		}
	}
	
	/**
	 * Same rule as for backgrounds, but it updates the holder's image id.
	 */
	public static void methodSetImageDrawable(NLImageViewResHolder resHolder, Drawable drawable) {
		if (resHolder == null) {
			return;
		}
		if (drawable != null && drawable instanceof NLWidgetIdReadable) {
			int id = ((NLWidgetIdReadable) drawable).getId();
			resHolder.setImageResId(id);
		}
	}
	
	/**
	 * resId is stored as given. An id of 0 makes refreshViewRes skip the image.
	 */
	public static void methodSetImageResource(NLImageViewResHolder resHolder, int resId) {
		if (resHolder == null) {
			return;
		}
		resHolder.setImageResId(resId);
	}
	
	/**
	 * Only an NLColorStateList carries an id. Its stateId becomes the holder's state-list id,
	 * while a plain ColorStateList leaves the holder unchanged.
	 */
	public static void methodSetTextColor(NLTextViewResHolder resHolder, ColorStateList colorList) {
		if (colorList == null) {
			return;
		}
		if (colorList instanceof NLColorStateList) {
			NLColorStateList nlColorList = (NLColorStateList) colorList;
			if (resHolder != null) {
				resHolder.setTextColorSListId(nlColorList.getStateId());
			}
		}
		
	}
	
	/**
	 * resId is stored as given. An id of 0 makes refreshViewRes skip the background.
	 */
	public static void methodSetBackgroundResource(NLViewResHolder resHolder, int resId) {
		if (resHolder == null) {
			return;
		}
		resHolder.setBackgroundResId(resId);
	}
}

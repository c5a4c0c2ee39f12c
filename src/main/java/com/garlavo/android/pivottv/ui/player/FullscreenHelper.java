/*
 * Makes a view fill the screen by walking up its parent chain and rewriting layout, then undoes
 * the change from a saved record. Each fullscreen call fills one FullscreenToken. Size and margin
 * changes, plus padding changes on ancestors, go into LayoutToken entries; siblings it hides go
 * into the visible or invisible lists; views that implement FullscreenableLayout run their own
 * hook, and the value it returns is kept. rollback restores custom hooks first, then layout
 * values, then sibling visibility, and finally clears the token. The token is the only shared
 * state, so the same token must be passed to rollback.
 */
package com.garlavo.android.pivottv.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.LinkedList;

/**
 * 全屏帮助类，能对指定的view和layout进行全屏，<br>
 * 可以调用提供的方法简单进行全屏、退出全屏等操作。<br>
 * <p>
 * <b>Warning:<br>
 * 这个类只允许调用class的全静态方法，不能生成实例对象。</b></p>
 */
public class FullscreenHelper {

    /**
     * 不允许new这个类
     */
    private FullscreenHelper() {

    }

    /**
     * 全屏指定的view<br>
     *
     * @param view   要全屏的view
     * @param TOKEN  全屏TOKEN，调用退出全屏时需要传入关联的TOKEN
     * @param layout 向上处理父布局时到此布局为止，传null则一直处理到最顶层
     * @return 返回关联此次全屏的TOKEN
     */
    public static FullscreenToken fullscreen(View view, View layout, FullscreenToken TOKEN) {
        // A null token is rejected here rather than created; the (view, layout) overload is the
        // one that makes a fresh token.
        if (TOKEN == null) {
            throw new NullPointerException("Token MUST be specific.");
        } else {
            // Drops anything the token recorded earlier without restoring it. A token from a
            // fullscreen that is still active must be rolled back before it is reused here, or
            // those views stay changed.
            TOKEN.destroy();
        }

        // The starting view is processed with doPadding false, so only its ancestors lose their
        // padding.
        fullscreen(view, layout, TOKEN, false);
        return TOKEN;
    }

    /**
     * 全屏指定的view，调用退出全屏时使用默认该方法返回的TOKEN<br>
     *
     * @param view 要全屏的view
     * @param TOKEN token
     * @return 返回关联此次全屏的TOKEN
     */
    public static FullscreenToken fullscreen(View view, FullscreenToken TOKEN) {
        // A null layout means the walk goes on until a parent is no longer a ViewGroup, which is
        // the top of the view hierarchy.
        return fullscreen(view, null, TOKEN);
    }

    /**
     * 全屏指定的view，调用退出全屏时使用默认该方法返回的TOKEN<br>
     *
     * @param view   要全屏的view
     * @param layout 向上处理父布局时到此布局为止，传null则一直处理到最顶层
     * @return 返回关联此次全屏的TOKEN
     */
    public static FullscreenToken fullscreen(View view, View layout) {
        // Allocates a fresh token on every call, so each returned token must be kept for its own
        // rollback.
        return fullscreen(view, layout, new FullscreenToken());
    }

    /**
     * 退出全屏
     *
     * @see #fullscreen(View, View, com.garlavo.android.pivottv.ui.player.FullscreenHelper.FullscreenToken)
     * @see #fullscreen(View, com.garlavo.android.pivottv.ui.player.FullscreenHelper.FullscreenToken)
     * @see #fullscreen(View, View)
     */
    public static void rollback(FullscreenToken TOKEN) {
        // A null token is ignored, and a null list means nothing of that kind was recorded.
        if (TOKEN != null) {
            if (TOKEN.fullscreenableTokens != null) {
                // Custom layouts are restored first, each with the data that its own fullscreen()
                // returned.
                for (FullscreenableToken fullscreenableToken : TOKEN.fullscreenableTokens) {
                    fullscreenableToken.fullscreenableLayout.rollback(fullscreenableToken.data);
                }
            }

            if (TOKEN.layoutTokens != null) {
                for (LayoutToken layoutToken : TOKEN.layoutTokens) {
                    // Padding is always written back, even for entries created only for size or
                    // margin; those fields default to the padding the view had when the entry
                    // was created.
                    layoutToken.view.setPadding(layoutToken.leftPadding, layoutToken.topPadding, layoutToken.rightPadding, layoutToken.bottomPadding);
                    // Width and height are always written back. Entries made only for margin or
                    // padding keep the MATCH_PARENT default, which the view already had, since
                    // processSize skipped it.
                    ViewGroup.LayoutParams layoutParams = layoutToken.view.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = layoutToken.width;
                        layoutParams.height = layoutToken.height;
                        // Margins are restored only for MarginLayoutParams. Their default of 0
                        // matches entries that processMargin never touched.
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                            marginLayoutParams.topMargin = layoutToken.topMargin;
                            marginLayoutParams.leftMargin = layoutToken.leftMargin;
                            marginLayoutParams.rightMargin = layoutToken.rightMargin;
                            marginLayoutParams.bottomMargin = layoutToken.bottomMargin;
                        }
                    }
                }
            }

            if (TOKEN.visibleTokens != null) {
                // Hidden siblings go back to the visibility they had: VISIBLE here, INVISIBLE in
                // the next loop. Siblings that were already GONE were never recorded, so they stay
                // GONE.
                for (View view : TOKEN.visibleTokens) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            if (TOKEN.invisibleTokens != null) {
                for (View view : TOKEN.invisibleTokens) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            // Clearing the lists makes a second rollback with the same token do nothing.
            TOKEN.destroy();
        }
    }

    /**
     * Recursive worker: it processes one view, hides that view's siblings, then repeats on the
     * parent with doPadding true. It stops when the parent equals layout or is not a ViewGroup.
     * Example: a video view sits in a FrameLayout, which sits in a LinearLayout passed as layout.
     * The video view is resized and its FrameLayout siblings are hidden. Then the FrameLayout is
     * resized and its margins and padding cleared, and the walk stops there. The LinearLayout and
     * its other children are left alone.
     */
    private static void fullscreen(View view, View layout, FullscreenToken TOKEN, boolean doPadding) {
        if (view != null) {
            // This check runs at every level of the walk, so an ancestor that implements
            // FullscreenableLayout also gets its hook called. It still receives the generic size
            // and margin changes afterwards.
            if (view instanceof FullscreenableLayout) {
                FullscreenableToken fullscreenableToken;
                fullscreenableToken = new FullscreenableToken((FullscreenableLayout) view);
                fullscreenableToken.data = fullscreenableToken.fullscreenableLayout.fullscreen();
                if (TOKEN.fullscreenableTokens == null) {
                    TOKEN.fullscreenableTokens = new LinkedList<>();
                }

                TOKEN.fullscreenableTokens.add(fullscreenableToken);
            }

            // A view with no LayoutParams is skipped for size, margin and padding, but its
            // siblings are still handled.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                LayoutToken layoutToken = null;
                // The three steps share one LayoutToken, which the first step that finds something
                // to change creates. If no step changes anything, nothing is recorded for this
                // view.
                layoutToken = processSize(view, layoutParams, layoutToken);
                layoutToken = processMargin(view, layoutParams, layoutToken);
                layoutToken = doPadding ? processPadding(view, layoutToken) : layoutToken;
                if (layoutToken != null) {
                    if (TOKEN.layoutTokens == null) {
                        TOKEN.layoutTokens = new LinkedList<>();
                    }
                    TOKEN.layoutTokens.add(layoutToken);
                }
            }

            ViewParent parent = view.getParent();
            // Siblings are hidden only below the given layout. If layout is not an ancestor, the
            // walk reaches the top.
            if (parent != layout && (parent instanceof ViewGroup)) {
                int count = ((ViewGroup) parent).getChildCount();
                View child;
                for (int i = 0; i < count; i++) {
                    child = ((ViewGroup) parent).getChildAt(i);
                    if (child != view) {
                        // GONE siblings match no case; they are neither changed nor recorded.
                        switch (child.getVisibility()) {
                            case View.VISIBLE:
                                child.setVisibility(View.GONE);

                                if (TOKEN.visibleTokens == null) {
                                    TOKEN.visibleTokens = new LinkedList<>();
                                }
                                TOKEN.visibleTokens.add(child);
                                break;

                            case View.INVISIBLE:
                                child.setVisibility(View.GONE);

                                if (TOKEN.invisibleTokens == null) {
                                    TOKEN.invisibleTokens = new LinkedList<>();
                                }
                                TOKEN.invisibleTokens.add(child);
                                break;
                        }
                    }
                }

                fullscreen((ViewGroup) parent, layout, TOKEN, true);
            } else {
                // Only the last view processed calls requestLayout. The LayoutParams changes made
                // lower in the chain are plain field writes.
                view.requestLayout();
            }
        }
    }

    private static LayoutToken processSize(View view, ViewGroup.LayoutParams layoutParams, LayoutToken layoutToken) {
        // Fires if either dimension is not MATCH_PARENT, and then both are saved. Example: width
        // MATCH_PARENT and height 540 store those two values, and both become MATCH_PARENT.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT || layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(view);
            }
            layoutToken.width = layoutParams.width;
            layoutToken.height = layoutParams.height;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        return layoutToken;
    }

    private static LayoutToken processMargin(View view, ViewGroup.LayoutParams layoutParams, LayoutToken layoutToken) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Only non-zero margins create or fill an entry. Example: margins 0, 16, 16, 0 are
            // saved, and all four are set to 0.
            if (marginLayoutParams.topMargin != 0 || marginLayoutParams.leftMargin != 0 || marginLayoutParams.rightMargin != 0 || marginLayoutParams.bottomMargin != 0) {
                if (layoutToken == null) {
                    layoutToken = new LayoutToken(view);
                }
                layoutToken.topMargin = marginLayoutParams.topMargin;
                layoutToken.leftMargin = marginLayoutParams.leftMargin;
                layoutToken.rightMargin = marginLayoutParams.rightMargin;
                layoutToken.bottomMargin = marginLayoutParams.bottomMargin;
                marginLayoutParams.topMargin = 0;
                marginLayoutParams.leftMargin = 0;
                marginLayoutParams.rightMargin = 0;
                marginLayoutParams.bottomMargin = 0;
            }
        }

        return layoutToken;
    }

    private static LayoutToken processPadding(View view, LayoutToken layoutToken) {
        // Padding is read from the view itself, not from its LayoutParams. This step runs only for
        // ancestors.
        int top = view.getPaddingTop(), left = view.getPaddingLeft(), right = view.getPaddingRight(), bottom = view.getPaddingBottom();
        if (top != 0 || left != 0 || right != 0 || bottom != 0) {
            if (layoutToken == null) {
                layoutToken = new LayoutToken(view);
            }
            layoutToken.topPadding = top;
            layoutToken.leftPadding = left;
            layoutToken.rightPadding = right;
            layoutToken.bottomPadding = bottom;
            view.setPadding(0, 0, 0, 0);
        }

        return layoutToken;
    }

    /**
     * Record of one fullscreen pass. The worker fills its four lists lazily, and rollback reads
     * them.
     */
    public static class FullscreenToken {
        private LinkedList<LayoutToken> layoutTokens;
        private LinkedList<View> visibleTokens;
        private LinkedList<View> invisibleTokens;
        private LinkedList<FullscreenableToken> fullscreenableTokens;

        /**
         * Clears a token without restoring any view; null is ignored.
         */
        public static void destroy(FullscreenToken TOKEN) {
            if (TOKEN != null) {
                TOKEN.destroy();
            }
        }

        private void destroy() {
            layoutTokens = null;
            visibleTokens = null;
            invisibleTokens = null;
            fullscreenableTokens = null;
        }
    }

    /**
     * Saved geometry for one view; rollback writes every field back.
     */
    private static class LayoutToken {
        public final View view;
        public int topMargin;
        public int leftMargin;
        public int rightMargin;
        public int bottomMargin;
        public int topPadding;
        public int leftPadding;
        public int rightPadding;
        public int bottomPadding;
        public int width;
        public int height;

        /**
         * The defaults match what the processors leave untouched: MATCH_PARENT size, zero margins
         * from the int default, and the view's current padding.
         */
        public LayoutToken(View view) {
            this.view = view;
            this.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.topPadding = view.getPaddingTop();
            this.leftPadding = view.getPaddingLeft();
            this.rightPadding = view.getPaddingRight();
            this.bottomPadding = view.getPaddingBottom();
        }
    }

    /**
     * Pairs a FullscreenableLayout with the value its fullscreen() returned, so rollback can hand
     * that value back.
     */
    private static class FullscreenableToken {
        public final FullscreenableLayout fullscreenableLayout;
        public Object data;

        public FullscreenableToken(FullscreenableLayout fullscreenableLayout) {
            this.fullscreenableLayout = fullscreenableLayout;
        }
    }

    /**
     * Lets a view in the chain apply its own fullscreen change. Whatever fullscreen() returns is
     * stored and passed unchanged to rollback(data).
     */
    public interface FullscreenableLayout {
        Object fullscreen();

        void rollback(Object data);
    }
}

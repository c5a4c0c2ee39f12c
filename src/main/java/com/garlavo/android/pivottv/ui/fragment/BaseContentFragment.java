/*
 * Empty abstract base that adds nothing to BasePivotFragment.
 */
package com.garlavo.android.pivottv.ui.fragment;

public abstract class BaseContentFragment extends BasePivotFragment {
}

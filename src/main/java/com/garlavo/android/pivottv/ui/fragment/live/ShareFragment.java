/*
 * Share screen that only supplies the fragment_share layout to ShareFragmentBase.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import com.garlavo.android.pivottv.R;

public class ShareFragment extends ShareFragmentBase
{
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_share;
    }
}

/*
 * A read-only, serializable contract for an on-demand item: string id, title, description, image,
 * date and sequence, plus a user-auth flag.
 */
package com.garlavo.android.pivottv.interfaces;

import java.io.Serializable;

public interface OnDemandSupport extends Serializable {

    String getId                 ();
    String getTitle              ();
    String getDesc               ();
    String getImage              ();
    String getDate               ();
    String getSequence           ();
    boolean isUserAuth           ();

}

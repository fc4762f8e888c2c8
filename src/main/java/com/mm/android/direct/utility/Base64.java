package com.mm.android.direct.utility;

/**
 * The app's Base64 under the name the cloud-disk code imports; the work is done by
 * com.mm.logic.utility.Base64.
 */
public class Base64 extends com.mm.logic.utility.Base64 {
}

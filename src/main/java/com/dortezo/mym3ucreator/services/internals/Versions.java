/*
 * Holds one public integer constant, VERSION_CODE, in a final class.
 */
package com.dortezo.mym3ucreator.services.internals;

public final class Versions {

    public static final int VERSION_CODE = 101003;
    
}

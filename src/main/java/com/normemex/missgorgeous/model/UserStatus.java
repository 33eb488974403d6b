/*
 * Declares an enum with no constants, so no value of this type exists other than null.
 */
package com.normemex.missgorgeous.model;

public enum UserStatus {

    ;

}

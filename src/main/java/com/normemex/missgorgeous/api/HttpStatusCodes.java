/*
 * Names HTTP status 200, success, and 401, unauthorized, for comparing response codes.
 */
package com.normemex.missgorgeous.api;

class HttpStatusCodes {

    static final int OK = 200;

    static final int UNAUTHORIZED = 401;
}

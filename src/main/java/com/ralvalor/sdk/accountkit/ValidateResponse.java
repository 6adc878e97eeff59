/*
 * Has no fields, so Gson reads no values into it.
 */
package com.ralvalor.sdk.accountkit;

class ValidateResponse {

}

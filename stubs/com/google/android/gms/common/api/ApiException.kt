// Stand-in for Google Play services' ApiException (not served here): a failure with its status code.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception(CommonStatusCodes.getStatusCodeString(statusCode))

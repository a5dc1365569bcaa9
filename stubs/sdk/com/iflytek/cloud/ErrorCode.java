// Stand-in for iFlytek MSC's ErrorCode (com.iflytek.cloud): result codes.
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;
}

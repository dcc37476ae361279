/*
 * Stand-in for the WeChat open SDK (no WeChat client here): the sign-in request and its answer
 * (the code to exchange at WeChat's OAuth service, and the request's state).
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}

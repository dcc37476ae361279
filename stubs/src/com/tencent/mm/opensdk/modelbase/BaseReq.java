/*
 * Stand-in for the WeChat open SDK (no WeChat client here): a request to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

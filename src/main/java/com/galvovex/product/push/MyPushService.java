/*
 * Subclasses the Getui SDK's PushService and adds nothing, so all behavior comes from the SDK.
 */
package com.galvovex.product.push;

import com.igexin.sdk.PushService;

public class MyPushService extends PushService {

}

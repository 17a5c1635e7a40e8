/*
 * Callbacks through which the SIP layer reports registration status, incoming calls, call and
 * media state changes, and buddy presence changes.
 */
package com.admin.linkedphone;

import org.pjsip.pjsua2.pjsip_status_code;

interface MyAppObserver {
    
    public void notifyRegState(pjsip_status_code code,
			       String reason,
			       int expiration);
    
    public void notifyIncomingCall(MyCall call);

    public void notifyCallState(MyCall call);

    public void notifyCallMediaState(MyCall call);

    public void notifyBuddyState(MyBuddy buddy);
    
}

/*
 * Connects a pjsua2 call's callbacks to the app. On every state change it notifies MyApp.observer,
 * then deletes the call once the invite is disconnected. On a media change it walks each media
 * slot. Active or remote-held audio is wired both ways between the call and the sound devices.
 * Active video with an incoming window is stored in the public fields. The observer is notified
 * after the loop.
 */
package com.admin.linkedphone;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua2;
import org.pjsip.pjsua2.pjsua_call_media_status;

class MyCall extends Call {
  /**
   * Stays null until an active video stream with a valid incoming window appears, so readers must
   * handle null.
   */
  public	VideoWindow vidWin = null;
  public VideoPreview vidPrev;
  MyCall(MyAccount acc, int call_id) {
    super(acc, call_id);
  }
  @Override
  public void onCallState(OnCallStateParam prm) {
      // Runs before the disconnect check, so the observer still gets the final disconnected state
      // before delete().
      MyApp.observer.notifyCallState(this);
    try {
		      CallInfo ci = getInfo();
		      if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
		        delete();
		      }
	    } catch (Exception e) {
	      // If getInfo fails, the call is left undeleted.
	      return;
	    }
  }
    @Override
public void onCallMediaState(OnCallMediaStateParam prm) {
  CallInfo ci;
  try {
      ci = getInfo();
  } catch (Exception e) {
    // Returning here also skips the observer notification below.
    return;
  }
  CallMediaInfoVector cmiv = ci.getMedia();
  cmiv.size();
  // The index i is reused for getMedia(i), so slot order in the info vector must match the call's
  // media.
  for (int i = 0; i < cmiv.size(); i++) {
    CallMediaInfo cmi = cmiv.get(i);
    // A remotely held stream is still connected, so local audio keeps flowing.
    if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
        (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
         cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD))
    {
        // Connect the call to sound device
        AudioMedia aMedia = AudioMedia.typecastFromMedia(getMedia(i));
         try {
             // And this will connect call audio to the sound device
             MyApp.ep.audDevManager().getPlaybackDevMedia().getRxLevel(); 
             MyApp.ep.audDevManager().getPlaybackDevMedia().getTxLevel(); 
             // A level of 1.0 is pjsua2's no-adjustment value.
             MyApp.ep.audDevManager().getPlaybackDevMedia().adjustRxLevel((float) 1.0); 
             MyApp.ep.audDevManager().getPlaybackDevMedia().adjustTxLevel((float) 1.0); 
             MyApp.ep.audDevManager().setOutputVolume(200);
         } catch (Exception e) {}
         try {
             // If connecting the microphone throws, the call-to-speaker link below is skipped too.
             MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(aMedia);
             aMedia.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());
         } catch (Exception e) {}
    } else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO &&
      cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE &&
      cmi.getVideoIncomingWindowId() != pjsua2.INVALID_ID)
    {
      // Each matching video slot overwrites the previous one, so the last one wins.
      vidWin = new VideoWindow(cmi.getVideoIncomingWindowId());
        vidPrev = new VideoPreview(cmi.getVideoCapDev());
    }
  }
  MyApp.observer.notifyCallMediaState(this);
}
}

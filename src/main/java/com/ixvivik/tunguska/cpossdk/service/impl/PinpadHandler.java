/*
 * Gives callers one set of pinpad operations and sends each one to one of two backends: the shared
 * PinpadManager singleton when the holder's isPOSServer() is true, and the static PinpadInterface
 * methods otherwise. Public methods check or default their arguments, call a private wrapper that
 * picks the backend, and then mostly record an event code on the holder. PIN entry is
 * asynchronous. Key selection runs on the caller's thread, the blocking PIN-block call runs on a
 * new thread, and the outcome is posted as a Message to the Handler the caller supplied.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cloudpos.apidemo.jniinterface.PinpadInterface;
import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.IPinpadService;

/**
 * pinpad service
 * */
public class PinpadHandler implements IPinpadService{
private static String TAG = "PinpadHandler";
/**
 * The reference to cpos service, provide the methods to register message
 * */
private CposService mHolder;
/**
 * Static, so every PinpadHandler in the process shares it. It stays null unless a constructor ran
 * while isPOSServer() was true, and the wrappers read it only on that same branch.
 */
private static  PinpadManager pinpad=null;
/**
 * pin handler, the result of pin will be notice to this handler
 */
Handler mEventHandler;

public PinpadHandler(CposService holder){
	this.mHolder=holder;
	// Must run after mHolder is assigned, because it asks the holder whether to use the remote
	// service.
	setPinpadManager();
	
}
private void setPinpadManager(){
	if(mHolder.isPOSServer()){
		pinpad=PinpadManager.getIntance(mHolder.getmContext());
	
	}
}

/**
 * Each calculatePin call overwrites this. The PIN thread reads the field only when it finishes, so
 * a second call made before then also receives the first call's result.
 */
protected void setHandler(Handler eventHandler) {
	this.mEventHandler = eventHandler;
}


/**
 * Runs the blocking PIN-block call off the caller's thread, so calculatePin returns at once. The
 * outcome arrives later as a PIN_RESULT, PIN_TIMEOUT or PIN_ERROR message.
 */
private void calculatePin(final  byte[] cardNo,final int cardNoLength,final int voice,final int timeout){
	new Thread(new Runnable() {
		@Override
		public void run() {
			// The backend's non-negative return is taken as the number of bytes it wrote into this
			// 255-byte buffer.
			byte  [] arryPinBlock=new byte[255];
			String card=cardNo==null?null:new String(cardNo);
			//an empty card number is replaced by a dummy one
			byte[] cardByte=cardNo;
			int length=cardNoLength;
			// Covers both a null array and one that decodes to an empty string. In that case
			// cardNoLength is ignored and the placeholder's own length is passed instead.
			if(card==null || "".equals(card)){
				cardByte="000000000000".getBytes();
				length=cardByte.length;
			}
			
			int result=PinpadCalculatePinBlock(cardByte,length, arryPinBlock, timeout, voice);
			// Recorded after the blocking call returns, whatever its result.
			mHolder.registerEvent(3007);
			Log.d(TAG, "PinpadCalculatePinBlock=result:="+result);
			// Example: a result of 8 copies the first 8 buffer bytes into an 8-byte array. A
			// result of 0 posts an empty array as a successful PIN result.
			if(result>=0){
				byte[] ret=new byte[result];
				System.arraycopy(arryPinBlock, 0, ret, 0, result);
				notifyCalculatePin(ret);
			}else if(result==-65738){//not press enter or cancel
				// Only that single code is reported as a timeout; every other negative value goes
				// out as an error.
				notifyCalculateTimeout(result);
			}else{
				notifyCalculateFail(result);
			}
		}
	}).start();
}
/**
 * Backend dispatch; every private Pinpad* wrapper below repeats this pattern with its own remote
 * or JNI call.
 */
private int PinpadCalculatePinBlock(byte[] arryASCIICardNumber,int nCardNumberLength,byte[] arryPinBlockBuffer,final int nTimeout_MS,int nFlagSound){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.PinpadCalculatePinBlock(arryASCIICardNumber, nCardNumberLength, arryPinBlockBuffer, nTimeout_MS, nFlagSound);
	}else{
		result=PinpadInterface.PinpadCalculatePinBlock(arryASCIICardNumber, nCardNumberLength, arryPinBlockBuffer, nTimeout_MS, nFlagSound);
	}
	return result;
}
/**
 * The array travels in msg.obj, and the handler receives it on its own thread, not on the worker
 * thread.
 */
private void notifyCalculatePin(byte[] arryPinBlock){
	Message msg=mEventHandler.obtainMessage();
	msg.what=MSG_HW_PINPAD_PIN_RESULT;
	msg.obj=arryPinBlock;
	mEventHandler.sendMessage(msg);
}
/**
 * The code travels in arg1, so the receiver can tell which negative value the backend returned.
 */
private void notifyCalculateTimeout(int errorCode){
	Message msg=mEventHandler.obtainMessage();
	msg.what=MSG_HW_PINPAD_PIN_TIMEOUT;
	msg.arg1=errorCode;
	mEventHandler.sendMessage(msg);
}

/**
 * Also called directly from calculatePin when key selection fails, before any worker thread
 * exists.
 */
private void notifyCalculateFail(int errorCode){
	Message msg=mEventHandler.obtainMessage();
	msg.what=MSG_HW_PINPAD_PIN_ERROR;
	msg.arg1=errorCode;
	mEventHandler.sendMessage(msg);
}
/**
 * The close event is recorded even when the backend reports failure.
 */
public int close(){
	int result=PinpadClose();
	Log.d(TAG, "PinpadClose result:"+result);
	mHolder.registerEvent(3002);
	return result;
}
private int PinpadClose(){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.close();
	}else{
		result=PinpadInterface.PinpadClose();
	}
	return result;
}
/**
 * close() runs first and its result is discarded; only the open result is returned. An exception
 * from either step yields -1, and in that case the open event may not be recorded.
 */
public int open(){
	int result=-1;
	try{
		close();
		result=PinpadOpen();
		Log.d(TAG, "PinpadOpen result:"+result);
		mHolder.registerEvent(3001);
	}catch(Exception e){
		e.printStackTrace();
		result=-1;
	}
	return result;
}
private int PinpadOpen(){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.open();
	}else{
		result=PinpadInterface.PinpadOpen();
	}
	return result;
}

/**
 * loads the master key, using an all-zero key of the same length as the old key
 */
public int loadMasterKey(int index,byte[] keyValue,int keyLength){
	// The old-key argument is a fresh array of keyValue's length, and keyLength is passed as the
	// new key's length. A null keyValue returns -1 without touching the device or recording an
	// event.
	if(keyValue!=null){
		byte[] src=new byte[keyValue.length];
		for(int i=0;i<src.length;i++){
			src[i]=00;
		}
		int result=PinpadUpdateMasterKey(index, src, src.length,keyValue, keyLength);
		mHolder.registerEvent(3003);
		return result;
	}
	return -1;
}
private int PinpadUpdateMasterKey(int nMasterKeyID,
		byte[] arryOldMasterKey, int nOldMasterKeyLength,
		byte[] arryNewMasterKey, int nCipherNewUserKeyLength){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.PinpadUpdateMasterKey(nMasterKeyID, arryOldMasterKey, nOldMasterKeyLength, arryNewMasterKey, nCipherNewUserKeyLength);
	}else{
		result=PinpadInterface.PinpadUpdateMasterKey(nMasterKeyID, arryOldMasterKey, nOldMasterKeyLength, arryNewMasterKey, nCipherNewUserKeyLength);
	}
	return result;
}
/**
 * Passes both keys through unchanged, with no null check, unlike the three-argument form.
 */
public int loadMasterKey(int index,byte[] oldKey,int oldLength,byte[] newKey,int newLength){
	int result=PinpadUpdateMasterKey(index, oldKey, oldLength, newKey, newLength);
	mHolder.registerEvent(3003);
	return result;
}
public int updateUserKey(int masterIndex,int userKeyIndex,byte[] keyValue,int keyLength){
	// A null key returns -1 before any device call, and no event is recorded.
	if(keyValue==null){
		return -1;
	}
	
	int result=PinpadUpdateUserKey(masterIndex, userKeyIndex, keyValue, keyLength);
	mHolder.registerEvent(3004);
	return result;
} 

private int PinpadUpdateUserKey(int nMasterKeyID,
		int nUserKeyID, byte[] arryCipherNewUserKey,
		int nCipherNewUserKeyLength){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.PinpadUpdateUserKey(nMasterKeyID, nUserKeyID, arryCipherNewUserKey, nCipherNewUserKeyLength);
	}else{
		result=PinpadInterface.PinpadUpdateUserKey(nMasterKeyID, nUserKeyID, arryCipherNewUserKey, nCipherNewUserKeyLength);
	}
	return result;
}

/**
 * Selects the key (DES3 when des is null) and then encrypts into a 255-byte buffer. It returns
 * null when srcData is null, when selection fails, or when encryption returns 0 or less. The event
 * is recorded only if selection succeeded.
 */
public byte[] encryptData(int masterIndex,int userKeyIndex,byte[] srcData,int dataLength, IPinpadService.DesType des){
	if(srcData==null){
		return null;
	}
	byte[] ret = null;
	if(des==null)
		des=IPinpadService.DesType.DES3;
	int result=PinpadSelectKey(2, masterIndex, userKeyIndex, des.getValue());
	byte[] retData=new byte[255];
	if(result>=0){
		result=PinpadEncryptString(srcData, dataLength, retData);
		mHolder.registerEvent(3005);
		// Example: a return of 16 yields a 16-byte array. A return of 0 gives null here, whereas
		// getSerialNo gives an empty array for 0.
		if(result>0){
			ret=new byte[result];
			System.arraycopy(retData, 0, ret, 0, result);
		}
	}
	return ret;
}

private int PinpadSelectKey(int nKeyType,int nMasterKeyID,int nUserKeyID,int nAlgorith){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.PinpadSelectKey(nKeyType, nMasterKeyID, nUserKeyID, nAlgorith);
	}else{
		result=PinpadInterface.PinpadSelectKey(nKeyType, nMasterKeyID, nUserKeyID, nAlgorith);
	}
	return result;
}
private int PinpadEncryptString(byte[] arryPlainText,int nTextLength,byte[] arryCipherTextBuffer){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.PinpadEncryptString(arryPlainText, nTextLength, arryCipherTextBuffer);
	}else{
		result=PinpadInterface.PinpadEncryptString(arryPlainText, nTextLength, arryCipherTextBuffer);
	}
	return result;
}
/**
 * Follows the same select-then-operate flow as encryptData. A null type becomes ECB and a null des
 * becomes DES3; the MAC type travels as its getValue() flag.
 */
public byte[] calculateMac(int masterIndex,int macIndex,MacType type,byte[] srcData,int dataLength,IPinpadService.DesType des){
	if(srcData==null){
		return null;
	}
	byte[] ret = null;
	if(type==null)
		type=MacType.ECB;
	if(des==null)
		des=IPinpadService.DesType.DES3;
	int result=PinpadSelectKey(2, masterIndex, macIndex, des.getValue());
	byte[] retData=new byte[255];
	if(result>=0){
		Log.d(TAG, "--type:"+type);
		result=PinpadCalculateMac(srcData,dataLength,type.getValue(), retData);
		mHolder.registerEvent(3006);
		if(result>0){
			ret=new byte[result];
			System.arraycopy(retData, 0, ret, 0, result);
		}
	}
	return ret;
}
private int PinpadCalculateMac(byte[] arryData,int nDataLength,int nMACFlag,byte[] arryMACOutBuffer){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.PinpadCalculateMac(arryData, nDataLength, nMACFlag, arryMACOutBuffer);
	}else{
		result=PinpadInterface.PinpadCalculateMac(arryData, nDataLength, nMACFlag, arryMACOutBuffer);
	}
	return result;
}
/**
 * Returns -1 with no message if eventHandler is null. Otherwise it returns the key-selection
 * result. A negative result is also posted as PIN_ERROR, and a non-negative one starts the PIN
 * thread with sound off.
 */
public int calculatePin(int masterIndex,int userKeyIndex,byte[] cardNo,int cardNoLength,int timeout, Handler eventHandler, IPinpadService.DesType des){
	if(eventHandler==null){
		return -1;
	}
	setHandler(eventHandler);
	int result;
	if(des==null)
		des=IPinpadService.DesType.DES3;
	result=PinpadSelectKey(2, masterIndex, userKeyIndex, des.getValue());
	if(result>=0){
		calculatePin(cardNo, cardNoLength, 0, timeout);
	}else{
		notifyCalculateFail(result);
	}
	return result;
}
/**
 * Behaves like the overload above, but sound can be chosen. Once eventHandler is non-null it
 * returns 0, so a selection failure shows up only as the PIN_ERROR message.
 */
public int calculatePin(int masterIndex,int userKeyIndex,byte[] cardNo,int cardNoLength,int timeout, Handler eventHandler, boolean voiceFlag, IPinpadService.DesType des){
	if(eventHandler==null){
		return -1;
	}
	setHandler(eventHandler);
	int voice=0;
	if(voiceFlag)
	voice=1;
	int result;
	if(des==null)
		des=IPinpadService.DesType.DES3;
	result=PinpadSelectKey(2, masterIndex, userKeyIndex, des.getValue());
	if(result>=0){
		calculatePin(cardNo, cardNoLength, voice, timeout);
	}else{
		notifyCalculateFail(result);
	}
	return 0;
}
public int showText(int nLineIndex, byte[] showText, int textLength){
	if(showText==null){
		return -1;
	}
	int line=0;
	if(nLineIndex==0){
		line=0;
	}else{
		line=1;
	}
	// Sound is fixed off here; the overload taking voiceFlag can turn it on.
	int result=PinpadShowText(line, showText, textLength, 0);
	mHolder.registerEvent(3008);
	return result;
}
private int PinpadShowText(int nLineIndex,byte[] arryText,int nTextLength,int nFlagSound){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.PinpadShowText(nLineIndex, arryText, nTextLength, nFlagSound);
	}else{
		result=PinpadInterface.PinpadShowText(nLineIndex, arryText, nTextLength, nFlagSound);
	}
	return result;
}
/**
 * The backend's return is the byte count. A return of 0 yields an empty array, and a negative one
 * yields null.
 */
public byte[] getSerialNo(){
	byte[] arrySerialNo=new byte[255];
	byte[] retData=null;
	int ret;
	ret=getSerialNo(arrySerialNo);
	if(ret>=0){
		retData=new byte[ret];
		System.arraycopy(arrySerialNo, 0, retData, 0, ret);
	}
	return retData;
}
private int getSerialNo(byte[] arrySerialNo){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.getSerialNo(arrySerialNo);
	}else{
		result=PinpadInterface.getSerialNo(arrySerialNo);
	}
	return result;
}
/**
 * Same line mapping as the three-argument form; voiceFlag true passes sound flag 1.
 */
public int showText(int nLineIndex, byte[] showText, int textLength, boolean voiceFlag){
	if(showText==null){
		return -1;
	}
	int line=0;
	if(nLineIndex==0){
		line=0;
	}else{
		line=1;
	}
	int voice=0;
	if(voiceFlag)
		voice=1;
	int result=PinpadShowText(line, showText, textLength, voice);
	mHolder.registerEvent(3008);
	return result;
}
/**
 * an out-of-range length falls back to 6, an unknown type to 0
 */
public int setPinLength(int length, int type){
	// Example: a length of 12 or -1 becomes 6, while 11 passes through. A type of 2 becomes 0. The
	// result is not followed by an event.
	if(length<0||length>=12){
		length=6;
	}
	if(type>1||type<0){
		type=0;
	}
	return PinpadSetPinLength(length, type);
}
private int PinpadSetPinLength(int nLength, int nFlag){
	int result;
	if(mHolder.isPOSServer()){
		result= pinpad.PinpadSetPinLength(nLength, nFlag);
	}else{
		result=PinpadInterface.PinpadSetPinLength(nLength, nFlag);
	}
	return result;
}
/**
 * Passes nKeyType straight through, whereas the other callers always use 2. There is no default
 * for des and no event.
 */
public int selectKey(int nKeyType,int nMasterKeyID,int nUserKeyID,IPinpadService.DesType des){
	return PinpadSelectKey(nKeyType, nMasterKeyID, nUserKeyID, des.getValue());
}

}

package com.ixvivik.tunguska.cpos.device;

import android.os.Handler;

/**
 * The EMV interface for CPos emv module
 */
public abstract class CPosEmvInterface {

	/**
	 * Kernel identifiers are bytes, the same type that setKernelType takes and getKernelType
	 * returns.
	 */
	public static final byte PBOC_KERNAL = 0x01;

	public static final byte QPBOC_KERNAL = 0x02;
	
	public static final byte UPCASH_KERNAL = 0x03;
	

	/**
	 * Transaction type
	 */
	public static final byte TRANS_GOODS_SERVICE = 0x00;
	
	/**
	 * Transaction type codes are bytes to match setTransType(byte). They are not in numeric order:
	 * 0x06 is declared after 0x09. The values 0x02, 0x03 and 0x08 are not used.
	 */
	public static final byte TRANS_CASH = 0x01;
	
	public static final byte TRANS_ADMIN = 0x07;
	
	public static final byte TRANS_CASHBACK = 0x09;
	
	public static final byte TRANS_PAYMENT = 0x06;

	public static final byte TRANS_INQUIRY = 0x04;
	
	public static final byte TRANS_TRANSFER = 0x05;
	
	public static final byte TRANS_EC_BALANCE = 0x0B;
	
	public static final byte TRANS_CARD_RECORD = 0x0A;
	
	public static final byte TRANS_LOAD_RECORD = 0x0C;
	
	
	/**
	 * EMV events
	 */

	/**
	 * EMV starts 
	 */
	public static final byte EMV_START = 0x00;

	/**
	 * candidate list set
	 */
	public static final byte EMV_CANDIDATE_LIST = 0x01;

	/**
	 * application selected event
	 */
	public static final byte EMV_APP_SELECTED = 0x02;

	/**
	 * data auth event
	 */
	public static final byte EMV_DATA_AUTH = 0x04;

	/**
	 * offline pin verify event
	 */
	public static final byte EMV_OFFLINE_PIN = 0x05;
	
	/**
	 * Online pin verify event
	 */
	public static final byte EMV_ONLINE_ENC_PIN = 0x06;
	
	/**
	 * Pin bypass confirm
	 */
	public static final byte EMV_PIN_BYPASS_CONFIRM = 7;

	/**
	 * Request communication server
	 */
	public static final byte EMV_PROCESS_ONLINE = 0x08;

	/**
	 * request confirm id card in signature process
	 */
	public static final byte EMV_ID_CHECK = 0x09;
	
	
	
	/**
	 * Read app data event
	 */
	public static final byte EMV_READ_APP_DATA = 0x03;

	/**
	 * EMV process message event
	 */
	public static final int EMV_PROCESS_MSG = 0x7FFFFFFF;

	/**
	 * emv card message event
	 */
	public static final int EMV_CARD_MSG = 0x6FFFFFFF;

	

	/**
	 * Status code: 
	 */
	public static final int STATUS_ERROR = 0;

	/**
	 * STATUS_ERROR has the same value (0) as SUCCESS, so a zero result only has meaning together
	 * with the call that returned it.
	 */
	public static final int STATUS_CONTINUE = 1;

	public static final int STATUS_COMPLETION = 2;
	
	/**
	 * Action for card insert event
	 */
	public static final int CARD_INSERT = 0;

	/**
	 * Action for card removed event
	 */
	public static final int CARD_REMOVED = 1;

	
	
	/**
	 * Event for approve tc offline
	 */
	public static final int APPROVE_OFFLINE = 1;

	/**
	 * Event for approve arqc online
	 */
	public static final int APPROVE_ONLINE = 2;
	
	/**
	 * Declined offline
	 */
	public static final int DECLINE_OFFLINE = 3;
	
	/**
	 * Declined online
	 */
	public static final int DECLINE_ONLINE = 4;


	// info error
	public static final int ERROR_APP_NO_INFO = 1;

	/**
	 * Error codes 1 through 38 are consecutive with no gaps. 0 is SUCCESS, so zero never names an
	 * error.
	 */
	public static final int ERROR_NO_APP = 2;

	public static final int ERROR_APP_ANALYSIS = 3;

	public static final int ERROR_APP_BLOCKED = 4;

	public static final int ERROR_APP_SELECT = 5;

	public static final int ERROR_NO_AIPAFL = 6;

	public static final int ERROR_INIT_APP = 7;

	public static final int ERROR_OTHER_CARD = 8;

	public static final int ERROR_EXPIRED_CARD = 9;

	public static final int ERROR_APP_DATA = 10;

	public static final int ERROR_AUTH_METHOD_BLOCKED = 11;

	public static final int ERROR_REFDATA_INVALIDATED = 12;

	public static final int ERROR_COND_NOT_SATISFIED = 13;

	public static final int ERROR_FUNC_NOT_SUPPORTED = 14;

	public static final int ERROR_FILE_NOT_FOUND = 15;

	public static final int ERROR_RECORD_NOT_FOUND = 16;

	public static final int ERROR_REFDATA_NOT_FOUND = 17;

	public static final int ERROR_SELFILE_INVALIDATED = 18;

	public static final int ERROR_AUTH_FAILED = 19;

	public static final int ERROR_COUNTER_X = 20;

	public static final int ERROR_BLOCKED_NOSEL = 21;

	public static final int ERROR_ANALYSIS = 22;

	public static final int ERROR_READ_DATA = 23;

	public static final int ERROR_GEN_RANDOM = 24;

	public static final int ERROR_GEN_DOLBLOCK = 25;

	public static final int ERROR_GEN_AC = 26;

	public static final int ERROR_NO_CDOL1 = 27;

	public static final int ERROR_NO_CDOL2 = 28;

	public static final int ERROR_LOGIC = 29;
	
	public static final int ERROR_CHIP_CANNOT_BE_READ = 30;
	
	public static final int ERROR_PROCESS_CMD = 31;
	
	public static final int ERROR_AAR_ABORTED = 32;
	
	public static final int ERROR_LOG_FILE = 33;
	
	/**
	 * SERVICE_NOT_ALLOWED
	 */
	public static final int ERROR_SERVICE_NOT_ALLOWED = 34;
	
	/**
	 * ERROR_PINENTERY_TIMEOUT
	 */
	public static final int ERROR_PINENTERY_TIMEOUT = 35;
	
	/**
	 * ERROR_OFFLINE_VERIFY
	 */
	public static final int ERROR_OFFLINE_VERIFY = 36;
	
	/**
	 * ERROR_NEED_ADVICE
	 */
	public static final int ERROR_NEED_ADVICE = 37;
	
	/**
	 * User cancelled
	 */
	public static final int ERROR_USER_CANCELLED = 38;
	
	/**
	 * Process success status
	 */
	public static final int SUCCESS = 0;
	

	
	/*
	 * reader type
	 */
	public static final int READER_TYPE_ALL = 0x00000000;
	
	/**
	 * READER_TYPE_ALL is 0, not CONTACT | CONTACTLESS (1 | 2 = 3). A bit test against it never
	 * matches, so compare it by equality.
	 */
	public static final int READER_TYPE_CONTACT_CARD = 0x00000001;
	
	public static final int READER_TYPE_CONTACTLESS_CARD = 0x00000002;
	
	/*
	 * card type
	 */
	public static final int CARD_TYPE_CONTACT = 0x00000001;
	
	/**
	 * Card type values equal the matching reader type values (contact 1, contactless 2). There is
	 * no card type for 0.
	 */
	public static final int CARD_TYPE_CONTACTLESS = 0x00000002;
	

	/**
	 * Initialize Emv module
	 */
	public abstract void initialize(Handler handler);

	/**
	 * CPos emv module close
	 */
	public abstract int close();
	
	/**
	 * Initialize transaction data
	 */
	public abstract void transInitialize();

	/**
	 * Wait for card insert within the given milliseconds; swiped cards are not included
	 */
	public abstract int waitForCard(int millisecond);

	
	/**
	 * Get the card type
	 */
	public abstract int getCardType();
	
	/**
	 * transmit instructions to IC card for contact card
	 */
	public abstract int transmit(byte[] cmd, byte[] rsp);

	/**
	 * get IC card ATR for contact card
	 */
	public abstract int getCardATR(byte[] atr);
	
	/**
	 * Close reader
	 * @param type
	 */
	public abstract void closeReader(int type);
	
	/**
	 * Pre process Card qpboc application compose candidate list
	 */
	public abstract int preprocessQPBOC();
	
	
	/**
	 * Open reader
	 */
	public abstract int openReaders(int type);

	/**
	 * EMV process continue
	 */
	public abstract int processNext();

	/**
	 * Set the transaction type
	 */
	public abstract int setTransType(byte type);
	
	
	/**
	 * Add revocation certification
	 */
	public abstract int addRevokedCert(byte[] data);
	
	/**
	 * Clear revocation certification
	 */
	public abstract int clearRevokedCert();
	
	/**
	 * Add exception file
	 */
	public abstract int addExceptionFile(byte[] data);
	
	/**
	 * Clear exception file
	 */
	public abstract int clearExceptionFile();
	
	/**
	 * Add CAPK file
	 */
	public abstract int addCAPKParam(byte[] data);
	
	/**
	 * Clear CAPK file
	 */
	public abstract int clearCAPKParam();

	/**
	 * Add AID parameter
	 */
	public abstract int addAidParam(byte[] data);

	/**
	 * Clear AID parameter
	 */
	public abstract int clearAidParam();
	
	
	/**
	 * Set terminal parameters
	 */
	public abstract int setTerminalParam(byte[] data);
	
	/**
	 * Get card record
	 */
	public abstract int getCardRecord(byte[] data);
	
	
	/**
	 * Get card candidate list
	 */
	public abstract int getCardCandidateList(byte[] data);
			
	/**
	 * Set card candidate list result
	 */
	public abstract int setCardCandidateListResult(int result);
	
			
	/**
	 * Set online result
	 */
	public abstract int setOnlineResult(int approved, byte[] respcode, byte[] script);

	
	/**
	 * Set the transaction amount
	 */
	public abstract int setTransAmount(byte[] amount);

	/**
	 * Set the other amount
	 */
	public abstract int setOtherAmount(byte[] amount);


	/**
	 * Get tag data
	 */
	public abstract int getTagData(int tag, byte[] value);
	
	/**
	 * Get tag list data
	 */
	public abstract int getTagListData(int[] tags, int num, byte[] value);
	
	/**
	 * Set tag data
	 */
	public abstract int setTagData(int tag, byte[] value);
	
	/**
	 * ID check result
	 */
	public abstract int setIdCheckResult(int result);
	
	/**
	 * Check if tag is present
	 */
	public abstract int isTagPresent(int tag);
	
	
	/**
	 * Set force online 
	 */
	public abstract int setForceOnline(int enable);
	
	/**
	 * Get the kernel type
	 */
	public abstract byte getKernelType();
	
	/**
	 * Set the kernel type
	 */
	public abstract int setKernelType(byte type);

	/**
	 * Enable pin bypass confirm
	 */
	public abstract int setPinByPassConfirmed(int confirmed);
	
	/**
	 * Set pin enter status
	 */
	public abstract int setOnlinePinEntered(int status);

	/**
	 * get version string
	 */
	public abstract String getVersionString();

	/**
	 * Check if need signature
	 */
	public abstract int isNeedSignature();
	
	/**
	 * Check if need advice
	 */
	public abstract int isNeedAdvice();

	
}

package com.ixvivik.tunguska.cpossdk.service;

import android.os.Handler;

/**
 * Contactless card access. For value blocks, increment and decrement only change a buffered value.
 * transfer then writes that value to the block, and restore reloads it from the block.
 */
public interface IContactService {
	/**
	 * Codes come from the constructor argument, not the ordinal, so reordering the constants keeps
	 * their numbers.
	 */
	public enum CardType {
		MiFare(0), //It can comm with S50 ,S70 Card
		C15693(1),
		normal(2);
		private final int value;

		public int getValue() {
			return value;
		}

		CardType(int value) {
			this.value = value;
		}
	}

	/**
	 * Selects which key authenticates a block: A is 0, B is 1.
	 */
	public enum PinType {
		A(0), B(1);
		private final int value;

		public int getValue() {
			return value;
		}

		PinType(int value) {
			this.value = value;
		}
	}
	
	/**
	 * 5001 and 5002 clash with no other service's message codes.
	 */
	public final static int MSG_HW_ContactLess_START_CARDINFO = 5001;
	public final static int MSG_HW_ContactLess_RESUME_CARDINFO = 5002;
	/**
	 * start search
	 * @return
	 */
	public int startScan();
	/**
	 * resume search
	 * @return
	 */
	public  int resumeScan();
	/**
	 * set callback handler
	 * @param handler
	 */
	public void setHandler(Handler handler);
	/**
	 * stop search
	 * @return
	 */
	public  int stopScan();
	/** 
	 * Connect with card,get UID or PUPI or other Unique ID
	 * @return
	 */
	public  int AttachTarget(byte []appID);
	
	public  int getStatus();
	
	public  int queryInfo(int types[],int pData[]);
	/**
	 * Send apdu to card
	 * @param inputAPDU apdu input
	 * @param output receive card reponse OK: outputAPDU[len-2~len-1]=sw1,sw2  NO OK: error code)
	 * @return real receive data 
	 */
	
	public  int sendAPDU(byte []inputAPDU,byte[] output);
	/**
	 * This function will read data form mifare card.
	 * @param cardType mifare card tpye S50 or S70
	 * @param keyType A or B
	 * @param key key
	 * @param block the block num will read
	 * @param descLen data length
	 * @return return buffer
	 */
	
	public  byte[] read(CardType cardType,PinType keyType,byte[] key , int block ,int descLen);
	/**
	 * This function will write data form mifare card.
	 * @param cardType mifare card tpye S50 or S70
	 * @param keyType A or B
	 * @param key key
	 * @param block the block num will write
	 * @param len data length
	 * @param input buffer to write in
	 * @return 0 is success
	 */
	public  int write(CardType cardType,PinType keyType,byte[] key , int block ,int len,byte[] input);
	/**
	 * 
	 * @param sector sector
	 * @param block block
	 * @param attachKey key
	 * @param keyType  64,65 will verify RF password
	 * 					64 verify Key A 
	 * 				    65 verify Key B
	 * 					>= 64 verify IC card password
	 * @param attachValue value
	 * @return return value will be returned valueblock's value,when error return -1 
	 */
	public  int readMemoryValue(int sector,int block,byte[] attachKey,int keyType,byte[] attachValue);
	/**
	 * 
	 * @param sector sector
	 * @param block block
	 * @param value the value should be write 
	 * @param keyType  64,65 will verify RF password
	 * 				64 verify Key A 
	 * 			    65 verify Key B
	 * 				>= 64 verify IC card password
	 * @param keyIndex key index
	 * @return return 0 is success
	 */
	public int writeMemoryValue(int sector,int block,int value,int keyType,byte keyIndex);
 //增加缓存空间，增幅为descLen - sector区块里的值
	public int increment(int sector,int block, int descLen, int attachKeyType);
	//减小缓存空间，降幅为descLen - sector区块里的值
	public  int decrement(int sector,int block,int descLen, int attachKeyTyp);
	//将改变的缓存值写入sector区块
	public  int transfer( int sector,int block);
	//重新将块里数据取出
	public  int restore(int sector,int block);
	//验证LevelTwo卡的密码
	public  int verifyPinMemory(int sector,int block,byte[] key,int keyType);


}

package com.bw.spdev;

public class PiccReader {
	private static PiccReader picc = new PiccReader();

	public static PiccReader getInstance(){
		return picc;
	}
	
	/*************M1卡操作部分************/
	public int WriteBlk_M1(int blkNo,  int iLenWriteBuf, byte[] pWriteBuf){
		return M1_WriteBlk(blkNo, iLenWriteBuf, pWriteBuf);
	}
	public int ReadBlk_M1(int blkNo,  byte[] pReadBuf){
		return M1_ReadBlk(blkNo, pReadBuf);
	}
	public int KeyAuth_M1(int authMode,   int blockNo,  int keyLen, byte[] pKey, int iLenPiccSnr, byte[] pPiccSnr ){
        if(iLenPiccSnr == 0) 
		    return M1_KeyAuth(authMode, blockNo, keyLen, pKey, iLenPiccSnr, null);
		return M1_KeyAuth(authMode, blockNo, keyLen, pKey, iLenPiccSnr, pPiccSnr);
	}
	public int OperateBlk_M1(int operateType,   int blkNoSrc, int iMoney, int blkDst){
		return M1_OperateBlk(operateType, blkNoSrc, iMoney, blkDst);	
	}
	
	
	
	/*****************非接口部分********************/
	public int Open() {
		return OpenPicc();
	}

	public int Close() {
		return ClosePicc();
	}

	public int Detect(byte cardType) {
		return DetectPicc(cardType);
	}

	public int Remove(byte workMode, byte cardchannel) {
		return RemovePicc(workMode, cardchannel);
	}

	// 发送命令，得到响应和状态
	// 输入参数:cmd=APDU命令，cmdlen=cmd长度
	// 输出参数:rsp=响应，sw=状态
	public int ApduTransmit(byte[] cmd, int cmdlen, byte[] rsp, byte[] sw) {
		return ApduTransmitPicc(cmd, cmdlen, rsp, sw);
	}
	
	// 当前激活的卡片类型
	public byte GetCardTypeFunction( ){
		return GetCardType();
	}
	// 当前激活卡的通道号
	public byte GetCardChanleFunction(){
		return GetCardChanle();
	}
	// 获取SN号，卡号。 输入输出参数：SN=SN号	
	public int GetCardSNFunction( byte[] SN )
	{
		return GetCardSN( SN );
	}
	
	public int GetCardInfoFunction(byte[] strInfoUTF8)
	{
		return GetCardInfo(strInfoUTF8);
	}
	
	
	/*****************SID部分***********************/
	/// 功能：初始化SKB读模块
	public int SID_Open(){
		return PiccSidOpen();
	}
	
    /// 功能：检测卡座里是否有卡
	/// @return  true:有卡  false:无卡
    public boolean SID_IsCardIn(){
        byte priority = 1;
        int ret = DetectPicc(priority);
    	return ret == 0;
	}
    
	/// 功能：获得卡的序列号
	/// @return byte[]: 返回查询结果, 失败返回null
	public byte[] SID_GetSnrNum(){
		byte[] snrNum = new byte[16];
		int iRet = PiccSidGetSnrNum(snrNum);
		if (iRet != 0){
			return null;
		}
		return snrNum;
	}
	
	/// 功能：与卡通讯，执行SKB指令
	/// @CmdApdu:[IN]送卡的ADPU指令
	/// @CmdApduL:[IN]ADPU指令长度
	/// @RspApdu :[OUT] 返回应答数据
	/// @return  执行结果
	public int SID_Transceive(byte cmdApdu[], int cmdApduL, byte[] rspApdu){
		return PiccSidTransceive(cmdApdu, cmdApduL, rspApdu);
	}
	
	/// 功能：关闭SKB模块 
	public int SID_Close(){
		return ClosePicc();
	}
	
	
	/***************************************************/
	
	/*非接部分*/
	
	/// 功能：打开读卡器文件句柄，并实现初始化
	private static native int OpenPicc();
	

	/// 功能：关闭读卡器文件句柄，退出。
	private static native int ClosePicc();
	
	/// 功能：检测卡片
	/// @return 0: 检测到卡片
	private static native int DetectPicc(byte byPriorityCardType);
	
	
	/// @brief 函数描述: 设置拿卡方式
	/// @param[in] workMode		:IN,拿卡方式
	/// @param[in] cardchannel	:IN,激活卡通道号
	private static native int RemovePicc(byte workMode, byte cardchannel);
	
	/// 功能：执行APDU模式交易
	/// @param cmd  IN:ADPU指令
	/// @param cmdlen  IN:ADPU指令长度
	/// @param rsp  OUT:响应数据
	/// @param sw  OUT:状态
	private static native int ApduTransmitPicc(byte []cmd, int cmdlen, byte []rsp, byte []sw);
	
	/// 功能：获得当前激活的卡片类型
	private static native byte GetCardType();
	
	/// 功能：获得当前激活卡的通道号
	private static native byte GetCardChanle();
	
	/// 功能：获得SN号，卡号
	/// @param pSN	OUT：SN号
	private static native int GetCardSN(byte[] pSN);

	/// 功能：获得卡片信息
	/// @param pInfoUTF8	OUT：卡片信息
	private static native int GetCardInfo(byte[] pInfoUTF8);

	/// 功能：写卡（扇区块）
	/// @param blkNo   IN:块ID
	/// @param WriteBufLen   IN:写数据长度
	/// @param pWriteBuf   IN:待写入的内容
	private static native int M1_WriteBlk(int blkNo,int WriteBufLen, byte[] pWriteBuf);
	
	 /// 功能：读卡（扇区块）
	/// @param blkNo   IN:块ID
	/// @param pReadBuf    OUT:读得的数据
	private static native int M1_ReadBlk(int blkNo, byte[] pReadBuf);
	
	
	 /// 功能：验证卡密码
	/// @param authMode  IN:密码类型
	/// @param iLenPiccSnr     IN:卡序列号长度
	/// @param pPiccSnr   IN:卡序列号
	/// @param blockNo  IN:块ID
	/// @param keyLen  IN:密码长度
	/// @param pKey   IN:密码   
	private static native int M1_KeyAuth(int authMode, int blockNo, int keyLen, byte[] pKey, int iLenPiccSnr, byte[] pPiccSnr);
	
	
	
	/// 功能：M1块操作
	/// @param operateType  IN:操作类型
	/// @param dstblk       IN:被操作的块号
	/// @param optNum    IN:操作数
	/// @param storedblk  IN:操作结果存放于此块
	private static native int M1_OperateBlk(int operateType, int dstblk,  int optNum, int storedblk);
	
	
	// SKB非接操作接口
	private static native int PiccSidOpen();
	private static native int PiccSidClose();
	private static native boolean PiccSidIsCardIn();
	private static native int PiccSidGetSnrNum(byte[] snrNum);
	private static native int PiccSidTransceive(byte cmdApdu[], int cmdApduL, byte[] rspApdu);
}

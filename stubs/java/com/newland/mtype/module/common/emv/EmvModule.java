/* Stand-in for the com.newland device SDK (not obtainable): EmvModule, only what the app calls. */
package com.newland.mtype.module.common.emv;

import android.content.Context;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

public interface EmvModule {
	boolean addAID(AIDConfig c);
	boolean addAIDWithDataSource(byte[] src);
	boolean addCAPublicKey(byte[] rid, CAPublicKey key);
	boolean addCAPublicKeyWithDataSource(byte[] src);
	boolean clearAllAID();
	boolean clearAllCAPublicKey();
	boolean clearCAPublicKeyByRid(byte[] rid);
	boolean deleteAID(byte[] aid);
	boolean deleteCAPublicKey(byte[] rid, int index);
	List<AIDConfig> fetchAllAID();
	List<CAPublicKey> fetchAllCAPublicKey();
	byte[] fetchLastTradeInfo(EmvDataType type);
	List<PbocTransLog> fetchPbocLog();
	AIDConfig fetchSpecifiedAID(byte[] aid);
	CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index);
	EmvCardInfo getAccountInfo(Set<Integer> tags);
	byte[] getEmvData(int tag);
	EmvTransController getEmvTransController(EmvControllerListener listener);
	EmvTagRef getSystemSupportTagRef(int tag);
	void initEmvModule(Context context);
	void initEmvModule(Context context, InputStream in);
	SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey wk, MSDAlgorithm alg);
	boolean setEmvData(int tag, byte[] value);
	void setOnlinePinConfig(OnlinePinConfig c);
	boolean setTrmnlParams(TerminalConfig c);
	void setWorkingMode(EmvWorkingMode mode);
}

/* Stand-in for the com.newland device SDK (not obtainable): AIDConfig, only what the app calls. */
package com.newland.mtype.module.common.emv;

import java.util.LinkedHashMap;
import java.util.Map;

public class AIDConfig {
	/** Every value set, by name, so the kernel and a run can read the loaded parameters. */
	public final Map<String, Object> values = new LinkedHashMap<String, Object>();
	public void setAid(byte[] v) { values.put("Aid", v); }
	public void setAppVersionNumberTerminal(byte[] v) { values.put("AppVersionNumberTerminal", v); }
	public void setTerminalFloorLimit(byte[] v) { values.put("TerminalFloorLimit", v); }
	public void setEcTransLimit(byte[] v) { values.put("EcTransLimit", v); }
	public void setTacDefault(byte[] v) { values.put("TacDefault", v); }
	public void setTacOnLine(byte[] v) { values.put("TacOnLine", v); }
	public void setTacDenial(byte[] v) { values.put("TacDenial", v); }
	public void setDefaultDDOL(byte[] v) { values.put("DefaultDDOL", v); }
	public void setThresholdValueForBiasedRandomSelection(byte[] v) { values.put("ThresholdValueForBiasedRandomSelection", v); }
	public void setNciccOffLineFloorLimit(byte[] v) { values.put("NciccOffLineFloorLimit", v); }
	public void setNciccTransLimit(byte[] v) { values.put("NciccTransLimit", v); }
	public void setNciccCVMLimit(byte[] v) { values.put("NciccCVMLimit", v); }
	public void setAppSelectIndicator(int v) { values.put("AppSelectIndicator", v); }
	public void setMaxTargetPercentageForBiasedRandomSelection(int v) { values.put("MaxTargetPercentageForBiasedRandomSelection", v); }
	public void setTargetPercentageForRandomSelection(int v) { values.put("TargetPercentageForRandomSelection", v); }
	public void setOnLinePinCapability(int v) { values.put("OnLinePinCapability", v); }
	public void setEcCapability(int v) { values.put("EcCapability", v); }
	public void setCoreConfigType(int v) { values.put("CoreConfigType", v); }
	public byte[] getAid() { return (byte[]) values.get("Aid"); }
}

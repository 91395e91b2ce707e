package com.sina.sinakandian.util;

/**
 * Maps an APN name to a carrier network type by prefix.
 */
public final class APNMatchTools {
	/**
	 * Maps an APN name to its network type.
	 * @param apnName
	 * @return the matching network type, or an empty string if none matches
	 */
	public static String matchAPN(String apnName){
		match:{
			// Empty or null input falls through to the empty-string result; the empty check comes
			// first so the null comparison never dereferences.
			if("".equals(apnName) || apnName ==null ){
				break match;
			}else{
				// Matching is case-insensitive because the name is lowered before the prefix
				// tests; the first prefix that matches wins, so order matters.
				apnName = apnName.toLowerCase();
				if(apnName.startsWith(APNNET.CMNET)){
					return APNNET.CMNET;
				}else if(apnName.startsWith(APNNET.CMWAP)){
					return APNNET.CMWAP;
				}else if(apnName.startsWith(APNNET.GNET_3)){
					return APNNET.GNET_3;
				}else if(apnName.startsWith(APNNET.GWAP_3)){
					return APNNET.GWAP_3;
				}else if(apnName.startsWith(APNNET.UNINET)){
					return APNNET.UNINET;
				}else if(apnName.startsWith(APNNET.UNIWAP)){
					return APNNET.UNIWAP;
				}else if(apnName.startsWith("ctwap")){
					return "ctwap";
				}else if(apnName.startsWith("ctnet")){
					return "ctnet";
				}else if(apnName.startsWith("default")){
					return "default";
				}
				break match;
			}
		}
		return "";
	}
}

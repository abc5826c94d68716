/*
 * Holds a raw referrer query string set from outside and pulls single campaign fields out of it.
 * Each getter passes its key to parseReferrer, which splits the string on '&' and returns the text
 * after the first '=' of the first part containing that key.
 */
package com.torrenix.torrenixSdk;

public class ReferrerHelper {

    public static final String REFERRER = "referrer";  
    private static final String CAMPAIGN = "campaign";
    private static final String SOURCE = "source";
    private static final String MEDIUM = "medium";
    private static final String TERM = "term";
    private static final String CONTENT = "content";
    private static final String TORRENIX_CLICKID = "torrenix_clickid";
    private static String referrer;
    
    public static void setReferrer(String ref){
        referrer = ref;
    }
    
    /**
     * A null referrer becomes an empty string, so split never sees null; an empty referrer splits
     * into one empty part and every getter returns an empty string.
     */
    private static String getReferrer() {
        if (referrer== null || referrer.equals("")) {
            referrer = "";
        }
        return referrer;
    }
    
    private static String parseReferrer(String field) {
        String content = "";
        String [] refParts = getReferrer().split("&");
        for (String p : refParts) {
            // Matches by substring, so a part 'utm_source=x' satisfies the key 'source' and yields
            // 'x'.
            if (p.contains(field)) {
                content = p.substring(p.indexOf("=")+1);
                break;
            }
        }
        return content;
    }
   
    public static String getSource() {
        return parseReferrer(SOURCE);
    }
   
    public static String getMedium() {
        return parseReferrer(MEDIUM);
    }
    
    public static String getTerm() {
        return parseReferrer(TERM);
    }
    
    public static String getContent() {
        return parseReferrer(CONTENT);
    }
    
    public static String getCampaign() {
        return parseReferrer(CAMPAIGN);
    }
    
    public static String getTorrenixClickId() {
        return parseReferrer(TORRENIX_CLICKID);
    }
   
}

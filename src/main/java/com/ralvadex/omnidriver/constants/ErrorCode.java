/*
 * Keeps two bit masks, one for active error flags and one for flags marked as ignored, and maps
 * set bits to localized messages from the constants bundle. Callers set or clear flags, test them,
 * then ask for a count or for the matching message texts. The count and the message list read the
 * same four bits in the same order, which keeps the array filled exactly. The ignore mask is never
 * consulted by the message or count methods.
 */
package com.ralvadex.omnidriver.constants;

import java.util.ResourceBundle;

public class ErrorCode
{
    private int errorCode;
    private int ignoreCode;
    public static final int ERROR_CODE_NORMAL       = 0x01;
    public static final int ERROR_CODE_INTERLOCK    = 0x02;
    public static final int ERROR_CODE_GATED_MODE   = 0x04;
    public static final int ERROR_TRIGGER_MODE      = 0x08;
    public static final int ERROR_CODE_DEEPWELL_MODE = 0x10;
    
    /**
     * The error mask starts as newCode exactly and the ignore mask starts empty.
     */
    public ErrorCode(int newCode)
    {
        errorCode = 0x00;
        ignoreCode = 0x00;
        errorCode = newCode;
    }
    
    /**
     * code may hold several bits at once, for example 0x06 sets or clears both interlock and gated
     * mode in one call.
     */
    public void setErrorCode(int code, boolean on)
    {
        if(on == true)
        {
            errorCode |= code;
        }
        else
        {
            errorCode &= ~code;
        }
    }
    
    public int getErrorCodes()
    {
        return errorCode;
    }
    
    /**
     * True only when every bit of code is in the ignore mask; code 0 always returns true because
     * (x & 0) == 0. isErrorCodeSet works the same way on the error mask.
     */
    public boolean isCodeIgnored(int code)
    {
        if((ignoreCode & code) == code)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Some inputs are remapped before use: ERROR_CODE_NORMAL (1) becomes the interlock bit 0x02
     * and 3 becomes the trigger bit 0x08. Other values, such as 0x04, are used unchanged as masks.
     * So setCodeIgnored(1, true) sets ignore bit 0x02, after which isCodeIgnored(2) is true and
     * isCodeIgnored(1) stays false.
     */
    public void setCodeIgnored(int code, boolean ignore)
    {
        switch(code)
        {
            case ERROR_CODE_NORMAL:
                code = ERROR_CODE_INTERLOCK;
                break;
            case ERROR_CODE_INTERLOCK:
                code = ERROR_CODE_INTERLOCK;
                break;
            case 0x03:
                code = ERROR_TRIGGER_MODE;
                break;
            case ERROR_CODE_DEEPWELL_MODE:
                code = ERROR_CODE_DEEPWELL_MODE;
                break;
        }
        
        if(ignore == true)
        {
            ignoreCode |= code;
        }
        else
        {
            ignoreCode &= ~code;
        }
    }
    
    public boolean isErrorCodeSet(int code)
    {
        if((errorCode & code) == code)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * The array length comes from getErrorCount, so each of the four checks below must match a
     * check there. Entries follow the order interlock, gated, trigger, deep well. The NORMAL bit
     * adds no entry, so a mask of 0x01 yields an empty array.
     */
    public String[] getAllErrorResponses()
    {
        String[] responses = new String[getErrorCount()];
        int i=0;
        
        if((errorCode & ERROR_CODE_INTERLOCK) == ERROR_CODE_INTERLOCK)
        {
            responses[i] = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_INTERLOCK");
            i++;
        }
                
        if((errorCode & ERROR_CODE_GATED_MODE) == ERROR_CODE_GATED_MODE)
        {
            responses[i] = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_GATED_MODE");
            i++;
        }
        
        if((errorCode & ERROR_TRIGGER_MODE) == ERROR_TRIGGER_MODE)
        {
            responses[i] = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_TRIGGER_MODE");
            i++;
        }       
        
        if((errorCode & ERROR_CODE_DEEPWELL_MODE) == ERROR_CODE_DEEPWELL_MODE)
        {
            responses[i] = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_DEEPWELL_MODE");
            i++;
        }       
        
        return responses;
    }    
    
    /**
     * Reads the argument, not the stored mask, and returns only the first match in the order
     * shown. For example 0x0C gives the gated-mode text, and 0x01 gives null.
     */
    public String getErrorResponse(int code)
    {
        
        if((code & ERROR_CODE_INTERLOCK) == ERROR_CODE_INTERLOCK)
        {
            return ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_INTERLOCK");
        }
        else if((code & ERROR_CODE_GATED_MODE) == ERROR_CODE_GATED_MODE)
        {
            return ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_GATED_MODE");
        }
        else if((code & ERROR_TRIGGER_MODE) == ERROR_TRIGGER_MODE)
        {
            return ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_TRIGGER_MODE");
            
        }
        else if((code & ERROR_CODE_DEEPWELL_MODE) == ERROR_CODE_DEEPWELL_MODE)
        {
            return ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_DEEPWELL_MODE");            
        }
        
        return null;
    }
    
    /**
     * Returns a fixed text that does not depend on either mask.
     */
    public String getIngoreResponse()
    {
        return ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("ERROR_IGNORE"); 
    }
    
    /**
     * Counts only the four error bits and skips NORMAL, for example 0x1F gives 4 and 0x03 gives 1.
     */
    public int getErrorCount()
    {
        int count = 0;
        
        if((errorCode & ERROR_CODE_INTERLOCK) == ERROR_CODE_INTERLOCK)
        {
            count++;
        }
        
        if((errorCode & ERROR_CODE_GATED_MODE) == ERROR_CODE_GATED_MODE)
        {
            count++;
        }
        
        if((errorCode & ERROR_TRIGGER_MODE) == ERROR_TRIGGER_MODE)
        {
            count++;
        }       
        
        if((errorCode & ERROR_CODE_DEEPWELL_MODE) == ERROR_CODE_DEEPWELL_MODE)
        {
            count++;
        }
        
        return count;
    }
}

/*
 * A plain data object with eleven fields, each of its own entry class, and a getter and setter for
 * each. Ten fields share their name exactly with their type. Java still reads the name in a
 * declaration as the type and in an expression as the field, so both uses sit side by side. Each
 * setter parameter has the same name as its field, so the setter writes through this to reach the
 * field. The class has no logic of its own beyond toString.
 */
package com.zentetec.on.pubs.gson;

public class Index_all_mobile
{
	private SZSECNI SZSECNI;
	
	private SSEASI SSEASI;
	
    private CSCSHQ CSCSHQ;
    
    private SZSEASI SZSEASI;
    
    /**
     * The one field whose name differs from its type, spelled in lower case; its accessors are
     * getHkdqb and setHkdqb.
     */
    private Hkdqb hkdqb;
    
    private SZSECSI SZSECSI;
    
    private HSI HSI;
    
    private SSECI SSECI;
    
    private HSCEI HSCEI;
    
    private CSI300 CSI300;
    
    private CSCSZQ CSCSZQ;

    public SZSECNI getSZSECNI ()
    {
        return SZSECNI;
    }

    public void setSZSECNI (SZSECNI SZSECNI)
    {
        this.SZSECNI = SZSECNI;
    }
    
    public SSEASI getSSEASI ()
    {
        return SSEASI;
    }

    public void setSSEASI (SSEASI SSEASI)
    {
        this.SSEASI = SSEASI;
    }

    public CSCSHQ getCSCSHQ ()
    {
        return CSCSHQ;
    }

    public void setCSCSHQ (CSCSHQ CSCSHQ)
    {
        this.CSCSHQ = CSCSHQ;
    }

    public SZSEASI getSZSEASI ()
    {
        return SZSEASI;
    }

    public void setSZSEASI (SZSEASI SZSEASI)
    {
        this.SZSEASI = SZSEASI;
    }
    
    public Hkdqb getHkdqb ()
    {
        return hkdqb;
    }

    public void setHkdqb (Hkdqb hkdqb)
    {
        this.hkdqb = hkdqb;
    }

    public SZSECSI getSZSECSI ()
    {
        return SZSECSI;
    }

    public void setSZSECSI (SZSECSI SZSECSI)
    {
        this.SZSECSI = SZSECSI;
    }
    
    public HSI getHSI ()
    {
        return HSI;
    }

    public void setHSI (HSI HSI)
    {
        this.HSI = HSI;
    }

    public SSECI getSSECI ()
    {
        return SSECI;
    }

    public void setSSECI (SSECI SSECI)
    {
        this.SSECI = SSECI;
    }
    
    public HSCEI getHSCEI ()
    {
        return HSCEI;
    }

    public void setHSCEI (HSCEI HSCEI)
    {
        this.HSCEI = HSCEI;
    }
    
    public CSI300 getCSI300 ()
    {
        return CSI300;
    }

    public void setCSI300 (CSI300 CSI300)
    {
        this.CSI300 = CSI300;
    }

    public CSCSZQ getCSCSZQ ()
    {
        return CSCSZQ;
    }

    public void setCSCSZQ (CSCSZQ CSCSZQ)
    {
        this.CSCSZQ = CSCSZQ;
    }
    
    @Override
    public String toString()
    {
        // Lists all eleven fields in declaration order, printing unset ones as "null", and ends
        // with a fixed text not taken from any field.
        return "ClassPojo [SZSECNI = "+SZSECNI+", SSEASI = "+SSEASI+", CSCSHQ = "+CSCSHQ+", SZSEASI = "+SZSEASI+", hkdqb = "+hkdqb+", SZSECSI = "+SZSECSI+", HSI = "+HSI+", SSECI = "+SSECI+", HSCEI = "+HSCEI+", CSI300 = "+CSI300+", CSCSZQ = "+CSCSZQ+", 000000 = 0]";
    }


}

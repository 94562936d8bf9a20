package com.zentetec.on.quoteboard.gson;

import java.util.List;

/** The sectors of a stock ([stockCode]_sector.js); Gson binds the fields by name. */
public class SectorUuid {
    private List<Sector> sectors;

    public List<Sector> getSectors() {
        return sectors;
    }
}

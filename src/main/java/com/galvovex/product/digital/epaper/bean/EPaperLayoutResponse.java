/*
 * Holds one e-paper issue as deserialized data: its date and version and a list of pages, each
 * with PDF and image URLs, size, a mapping and a list of EPaperPerResponse items, plus a HotLayout
 * pairing an article ID with string mappings.
 */
package com.galvovex.product.digital.epaper.bean;

import java.io.Serializable;
import java.util.List;

public class EPaperLayoutResponse implements Serializable {

    public String date;
    public long version;
    public List<EpaperLayout> layouts;

    public class EpaperLayout implements Serializable {

        public int id;
        public String name;
        public String pdfUrl;
        public String width;
        public String height;
        public Object mapping;
        public String picUrl;
        public List<EPaperPerResponse> list;

    }

    public class HotLayout implements Serializable {
       public long articleID;
       public List<String> mapping;


    }
}

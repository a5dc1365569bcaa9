package com.galvovex.product.digital.epaper.bean;

import java.io.Serializable;

/**
 * One article entry of an e-paper layout (EPaperLayoutResponse.EpaperLayout.list). Serializable
 * like the layout that holds it; no field is read yet.
 */
public class EPaperPerResponse implements Serializable {
}

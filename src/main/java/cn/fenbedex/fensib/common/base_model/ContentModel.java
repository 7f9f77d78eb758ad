package cn.fenbedex.fensib.common.base_model;

/**
 * One content entry of a feed item: its type (e.g. "content") and the link it opens.
 */
public class ContentModel {

    public String type;

    public String url;
}

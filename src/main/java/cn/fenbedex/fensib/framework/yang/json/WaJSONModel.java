package cn.fenbedex.fensib.framework.yang.json;

/**
 * Base class of models filled by JsonModelParser.
 */
public class WaJSONModel {
}

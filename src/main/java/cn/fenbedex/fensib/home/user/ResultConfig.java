package cn.fenbedex.fensib.home.user;

/**
 * Settings shared by a search page and its requests: the kind of item searched for.
 */
public class ResultConfig {

    public String type = "lego";
}

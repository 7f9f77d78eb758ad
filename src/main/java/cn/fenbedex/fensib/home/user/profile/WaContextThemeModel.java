/*
 * Holds one theme record, which WaSearchResultModel carries as its theme field. Each field is
 * annotated with the JSON key it maps to, and answer and other are themselves nested models. Every
 * field has a plain getter and setter with no checks.
 */
package cn.fenbedex.fensib.home.user.profile;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

/**
 * Data structures for building Context Theme
 */

public class WaContextThemeModel extends WaJSONModel {

  @JsonKey(name = "answer")
  private WaContextThemeAnswerModel answer;

  /**
   * The three lego ids are ints, while created_at is a long, so timestamp values beyond the int
   * range still fit.
   */
  @JsonKey(name = "lego_id")
  private int lego_id;

  @JsonKey(name = "parent_lego_id")
  private int parent_lego_id;

  @JsonKey(name = "created_at")
  private long created_at;

  @JsonKey(name = "other")
  private WaContextThemeOtherModel other;

  @JsonKey(name = "root_lego_id")
  private int root_lego_id;


  public WaContextThemeAnswerModel getAnswer() {
    return answer;
  }

  public void setAnswer(WaContextThemeAnswerModel answer) {
    this.answer = answer;
  }

  public int getLego_id() {
    return lego_id;
  }

  public void setLego_id(int lego_id) {
    this.lego_id = lego_id;
  }

  public int getParent_lego_id() {
    return parent_lego_id;
  }

  public void setParent_lego_id(int parent_lego_id) {
    this.parent_lego_id = parent_lego_id;
  }

  public long getCreated_at() {
    return created_at;
  }

  public void setCreated_at(long created_at) {
    this.created_at = created_at;
  }

  public WaContextThemeOtherModel getOther() {
    return other;
  }

  public void setOther(WaContextThemeOtherModel other) {
    this.other = other;
  }

  public int getRoot_lego_id() {
    return root_lego_id;
  }

  public void setRoot_lego_id(int root_lego_id) {
    this.root_lego_id = root_lego_id;
  }
}

/*
 * Holds one entry of the "sessions" array that UserProfileApi.searchSessions parses with
 * JsonModelParser. Only timestamp, theme and author carry a @JsonKey. The remaining fields have
 * accessors but no key annotation, and they are typed Object, List<?>, List<Object>, boolean or an
 * empty nested class, so none of them has a structure of its own. Typed content lives in theme,
 * which nests a WaContextThemeModel, and in author, a fully keyed AuthorBean.
 */
package cn.fenbedex.fensib.home.user.profile;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import java.util.List;

public class WaSearchResultModel extends WaJSONModel {

    private boolean need_group_lego_audit;

    /**
     * A long rather than an int, so values beyond the int range fit.
     */
    @JsonKey(name = "timestamp")
    private long timestamp;

    private List<?> comments;

    /**
     * Typed as the nested WaContextThemeModel, so that class's own key annotations describe the
     * inner object.
     */
    @JsonKey(name = "theme")
    private WaContextThemeModel theme;

    /**
     * Typed Object, so callers must cast whatever it holds; the same goes for the other Object
     * fields in this class.
     */
    private Object banner;

    private List<?> jump_groups;

    private Object member_group;

    private List<?> danmus;

    private ThemeStatus theme_status;

    private Location location;

    private Object auditor;

    private Object moment_status;

    private FromGroup from_group;

    @JsonKey(name = "author")
    private AuthorBean author;

    private Object inspector;

    private Creator creator;

    /**
     * Unlike the List<?> fields, sources is a List<Object>, so its setter accepts only a
     * List<Object> and not, for example, a List<String>.
     */
    private List<Object> sources;

    private GroupStatus group_status;

    private List<?> neighbor_groups;

    private Object topic;

    /**
     * Returns null until a theme has been set, since the field has no initial value.
     */
    public WaContextThemeModel getTheme() {
        return theme;
    }

    public void setTheme(WaContextThemeModel theme) {
        this.theme = theme;
    }

    public Object getTopic() {
        return topic;
    }

    public void setTopic(Object topic) {
        this.topic = topic;
    }

    public ThemeStatus getTheme_status() {
        return theme_status;
    }

    public void setTheme_status(ThemeStatus theme_status) {
        this.theme_status = theme_status;
    }

    public Object getInspector() {
        return inspector;
    }

    public void setInspector(Object inspector) {
        this.inspector = inspector;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    /**
     * A WaJSONModel in its own right with a JSON key on every field, so the author object is
     * mapped field by field.
     */
    public static class AuthorBean extends WaJSONModel {

        @JsonKey(name = "uid")
        private int uid;

        @JsonKey(name = "name")
        private String name;

        @JsonKey(name = "avatar")
        private String avatar;

        @JsonKey(name = "level")
        private int level;

        /**
         * title is typed Object, unlike the String fields beside it, so its getter hands back an
         * uncast value.
         */
        @JsonKey(name = "title")
        private Object title;

        @JsonKey(name = "avatar_widget")
        private String avatar_widget;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public Object getTitle() {
            return title;
        }

        public void setTitle(Object title) {
            this.title = title;
        }

        public String getAvatar_widget() {
            return avatar_widget;
        }

        public void setAvatar_widget(String avatar_widget) {
            this.avatar_widget = avatar_widget;
        }
    }

    /**
     * FromGroup, like ThemeStatus, Creator, GroupStatus and Location, has no fields and does not
     * extend WaJSONModel. A field of any of these types therefore carries nothing beyond being set
     * or null.
     */
    public static class FromGroup {

    }

    public GroupStatus getGroup_status() {
        return group_status;
    }

    public void setGroup_status(GroupStatus group_status) {
        this.group_status = group_status;
    }

    public boolean isNeed_group_lego_audit() {
        return need_group_lego_audit;
    }

    public void setNeed_group_lego_audit(boolean need_group_lego_audit) {
        this.need_group_lego_audit = need_group_lego_audit;
    }

    /**
     * Empty, like FromGroup.
     */
    public static class ThemeStatus {

    }

    public static class Creator {

    }

    public Object getAuditor() {
        return auditor;
    }

    public void setAuditor(Object auditor) {
        this.auditor = auditor;
    }

    public Object getMoment_status() {
        return moment_status;
    }

    public void setMoment_status(Object moment_status) {
        this.moment_status = moment_status;
    }

    public static class GroupStatus {

    }

    public Object getBanner() {
        return banner;
    }

    public void setBanner(Object banner) {
        this.banner = banner;
    }

    public Object getMember_group() {
        return member_group;
    }

    public void setMember_group(Object member_group) {
        this.member_group = member_group;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public static class Location {

    }

    public List<?> getComments() {
        return comments;
    }

    public void setComments(List<?> comments) {
        this.comments = comments;
    }

    public List<?> getJump_groups() {
        return jump_groups;
    }

    public void setJump_groups(List<?> jump_groups) {
        this.jump_groups = jump_groups;
    }

    public List<Object> getSources() {
        return sources;
    }

    public void setSources(List<Object> sources) {
        this.sources = sources;
    }

    public List<?> getDanmus() {
        return danmus;
    }

    public void setDanmus(List<?> danmus) {
        this.danmus = danmus;
    }

    public List<?> getNeighbor_groups() {
        return neighbor_groups;
    }

    public void setNeighbor_groups(List<?> neighbor_groups) {
        this.neighbor_groups = neighbor_groups;
    }

    public Creator getCreator() {
        return creator;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    public FromGroup getFrom_group() {
        return from_group;
    }

    public void setFrom_group(FromGroup from_group) {
        this.from_group = from_group;
    }
}

/*
 * Builds a bottom-aligned popup for choosing a province and then a city, from a JSON array of
 * objects that each carry a name and a cities array. The Builder only collects look settings; show
 * reads the data, lays out a header and two scrollable columns, marks the starting province and
 * hands the root view to AppRouter as a popup. selectProvince recolours the province rows and
 * rebuilds the city column. A city tap or a cancel calls AppRouter.goBack and then the listener,
 * which is read only at tap time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;

/**
 * City popup: a province list and a city list side by side, from res/raw/cities.json. Tapping a
 * province fills the cities; tapping a city hands (province, city) to the listener and closes.
 * The data has two levels only, so there is no district and nothing to scroll cyclically.
 */
public class CityPicker {

    /**
     * In this picker onSelected always receives two strings, province first, then city.
     */
    public interface OnCitySelectListener {
        void onSelected(String... strings);

        void onCancel();
    }

    /**
     * The picker keeps this builder object itself as its config, so values are read when show
     * runs; changing the builder after build still affects the picker.
     */
    public static class Builder {
        private final Context context;
        /**
         * Used as sp for the row text and also added into rowHeight as dp.
         */
        private int textSize = 16;
        private int textColor = Color.BLACK;
        private String title = "";
        /**
         * Fill of the full-screen root behind the panel: black at half alpha, dimming the page
         * under the popup.
         */
        private int popupBackground = 0x80000000;
        private int titleBackgroundColor = Color.LTGRAY;
        private int titleTextColor = Color.BLACK;
        private int selectedTextColor = Color.BLACK;
        private int cancelTextColor = Color.BLACK;
        private String province = "";
        /**
         * Together with itemPadding this sets the list height, rowHeight() times visibleItems.
         */
        private int visibleItems = 5;
        private int itemPadding = 10;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTextSize(int size) { textSize = size; return this; }

        public Builder setTextColor(int color) { textColor = color; return this; }

        public Builder setTitle(String text) { title = text; return this; }

        public Builder setPopupBackground(int color) { popupBackground = color; return this; }

        /**
         * The colour strings go through Color.parseColor, which throws IllegalArgumentException on
         * an unknown format.
         */
        public Builder setTitleBackgroundColor(String color) { titleBackgroundColor = Color.parseColor(color); return this; }

        public Builder setTitleTextColor(String color) { titleTextColor = Color.parseColor(color); return this; }

        /** The colour of the chosen province. */
        public Builder setConfirmTextColor(String color) { selectedTextColor = Color.parseColor(color); return this; }

        public Builder setCancelTextColor(String color) { cancelTextColor = Color.parseColor(color); return this; }

        /** The province shown first when it is in the list; otherwise the first one. */
        public Builder setProvince(String name) { province = name; return this; }

        // Two-level lists: a start city, a district and cyclic wheels do not apply. These keep
        // the chain and change nothing.
        public Builder setCity(String name) { return this; }

        public Builder setDistrict(String name) { return this; }

        public Builder setProvinceCyclic(boolean cyclic) { return this; }

        public Builder setCityCyclic(boolean cyclic) { return this; }

        public Builder setDistrictCyclic(boolean cyclic) { return this; }

        /** Each selection always hands (province, city). */
        public Builder setOnlyProvinceAndCity(boolean only) { return this; }

        public Builder setVisibleItems(int count) { visibleItems = count; return this; }

        public Builder setItemPadding(int padding) { itemPadding = padding; return this; }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }

    private final Builder config;
    private OnCitySelectListener listener;
    private LinearLayout provinceColumn;
    private LinearLayout cityColumn;
    /**
     * Set by show; selectProvince reads names and city arrays from it by row index, so province
     * rows and this array share indices.
     */
    private JSONArray provinces;

    private CityPicker(Builder builder) {
        config = builder;
    }

    public void setOnCitySelectListener(OnCitySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rereads the raw resource and builds a new view tree on each call; provinceColumn and
     * cityColumn then point at the newest tree.
     */
    public void show() {
        Context context = config.context;
        provinces = readProvinces(context);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(config.popupBackground);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Clickable so taps inside the panel stop there and do not reach the root's cancel
        // listener.
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        FrameLayout header = new FrameLayout(context);
        header.setBackgroundColor(config.titleBackgroundColor);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setTextColor(config.cancelTextColor);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(ViewUtils.dpToPx(16), 0, ViewUtils.dpToPx(16), 0);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goBack runs before the listener, so the listener is called after the router has
                // been asked to go back.
                AppRouter.getInstance().goBack();
                listener.onCancel();
            }
        };
        cancel.setOnClickListener(cancelListener);
        // A tap on the dimmed area above the panel cancels too.
        root.setOnClickListener(cancelListener);
        header.addView(cancel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        TextView titleView = new TextView(context);
        titleView.setText(config.title);
        titleView.setTextSize(16);
        titleView.setTextColor(config.titleTextColor);
        header.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The header is a fixed 44dp; the cancel text fills its height on the left and the title
        // sits centred.
        panel.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(44)));

        LinearLayout lists = new LinearLayout(context);
        provinceColumn = addColumn(lists);
        cityColumn = addColumn(lists);
        // Example: textSize 16 and itemPadding 10 give rows of 16 + 20 + 8 = 44dp, so 5 visible
        // items make the lists 220dp high; longer lists scroll inside each column.
        panel.addView(lists, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight() * config.visibleItems));

        // Stays 0, the first province, when config.province matches no name; if names repeat, the
        // last match wins because the loop keeps overwriting first.
        int first = 0;
        for (int i = 0; i < provinces.length(); i++) {
            // Copied to a final local so each row's listener keeps its own index.
            final int index = i;
            String name = provinces.optJSONObject(i).optString("name");
            if (name.equals(config.province)) {
                first = i;
            }
            addRow(provinceColumn, name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectProvince(index);
                }
            });
        }
        selectProvince(first);
        AppRouter.getInstance().showPopup(root, PopupConfig.defaultConfig());
    }

    private void selectProvince(int index) {
        // Relies on province rows being TextViews in the same order as the provinces array; the
        // chosen row gets the selected colour and a light grey fill, and all others are reset.
        for (int i = 0; i < provinceColumn.getChildCount(); i++) {
            TextView row = (TextView) provinceColumn.getChildAt(i);
            row.setTextColor(i == index ? config.selectedTextColor : config.textColor);
            row.setBackgroundColor(i == index ? 0xfff1f3f5 : Color.WHITE);
        }
        final String province = provinces.optJSONObject(index).optString("name");
        JSONArray cities = provinces.optJSONObject(index).optJSONArray("cities");
        // Cleared first so switching province replaces the cities instead of appending to them.
        cityColumn.removeAllViews();
        for (int i = 0; i < cities.length(); i++) {
            // Final locals captured by the click listener, so each city row hands its own province
            // and city pair.
            final String city = cities.optString(i);
            addRow(cityColumn, city).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.getInstance().goBack();
                    listener.onSelected(province, city);
                }
            });
        }
    }

    /**
     * Each column is a vertical list in its own ScrollView, and weight 1 on both ScrollViews
     * splits the width equally.
     */
    private LinearLayout addColumn(LinearLayout parent) {
        ScrollView scroll = new ScrollView(parent.getContext());
        LinearLayout column = new LinearLayout(parent.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column);
        parent.addView(scroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return column;
    }

    private TextView addRow(LinearLayout column, String text) {
        TextView row = new TextView(column.getContext());
        row.setText(text);
        row.setTextSize(config.textSize);
        row.setTextColor(config.textColor);
        row.setGravity(Gravity.CENTER);
        column.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight()));
        return row;
    }

    /**
     * The sum is in dp and converted to pixels once: text size, padding above and below, plus 8.
     */
    private int rowHeight() {
        return ViewUtils.dpToPx(config.textSize + config.itemPadding * 2 + 8);
    }

    /**
     * Reads the whole stream into memory in 4KB chunks and parses it as UTF-8 JSON; any read or
     * parse error becomes IllegalStateException, so show stops before building any view.
     */
    private static JSONArray readProvinces(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.cities)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("res/raw/cities.json cannot be read", e);
        }
    }
}

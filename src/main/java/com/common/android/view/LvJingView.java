/*
 * Horizontal strip of photo filter choices. The constructor builds a fixed list of FilterEntity
 * items, the first with no filter type and the rest using TONE_CURVE with a curve file name, and
 * it reads the label colour from XML. Once inflation ends, the list is bound to a FilterAdapter
 * and hidden. A tap on a new row reports the choice to the registered listener, moves the check
 * mark from the old row to the new one and stores the new selection in the adapter.
 */
package com.common.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterTools;

import com.common.android.R;
import com.common.android.adapter.FilterAdapter;
import com.common.android.sticker.FilterEntity;

public class LvJingView extends HListView {
    private FilterAdapter filterAdapter;
    private ArrayList<FilterEntity> filterItems;
    /**
     * Passed to FilterAdapter as a colour string; it is replaced by the filer_textColor attribute
     * when the view is inflated with attributes.
     */
    String textColor = "#ffffff";//滤镜字体颜色

    private OnLvJingItemClickListener itemClickListener;
    private Context context;

    public void setOnLvJingItemClickListener(OnLvJingItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public LvJingView(Context context) {
        super(context);
        this.context = context;
        // The list must be filled here, before onFinishInflate hands it to the adapter.
        initFilterItems();
        initAttributes(null);
    }

    public LvJingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFilterItems();
        initAttributes(attrs);
    }

    public LvJingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initFilterItems();
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray tArray = getContext().obtainStyledAttributes(attrs, R.styleable.filer);
            textColor = tArray.getString(R.styleable.filer_textColor);//根据配置获取字体颜色
            tArray.recycle();
        }
    }

    public String getStringById(int id) {
        return getResources().getString(id);
    }

    /**
     * 初始化滤镜过滤
     */
    public void initFilterItems() {
        //Init the filter group
        filterItems = new ArrayList<>();
        // Position 0 is the unfiltered original; the click handler turns it into a null entity for
        // the listener.
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_origin), null, null));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_dianya), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_dianya.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_luoye), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_luoye.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_qiutian), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_qiutian.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_xiyang), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_xiyang.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_yintian), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_yintian.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_youan), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_youan.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_qingliang), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_qingchun.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_qingleng), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_qingleng.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_wenrou), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_wenrou.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_xinxi), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_xinxi.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_tianlan), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_tianlan.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_xiarichenguang), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_xiarichenguang.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_xiandai), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_xiandai.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_lianying), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_lianying.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_langman), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_langman.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_yangguang), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_yangguang.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_landiao), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_landiao.acv"));
        filterItems.add(new FilterEntity(getStringById(R.string.lvjing_nuanse), GPUImageFilterTools.FilterType.TONE_CURVE, "lvjing_nuanse.acv"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adapter setup waits until inflation is done, so it happens for views inflated from XML
        // and uses the items and colour already prepared by the constructor.
        setupAdapter();
    }

    private void setupAdapter() {
        filterAdapter = new FilterAdapter(context, filterItems);
        filterAdapter.setTextColor(textColor);
        setAdapter(filterAdapter);
        // The strip starts hidden; another caller has to make it visible.
        setVisibility(INVISIBLE);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected does nothing, so the listener hears
                // each filter change once.
                if (position != filterAdapter.getSelectedPosition()) {
                    if (itemClickListener != null) {
                        // The listener is told before the rows are restyled; position 0 sends
                        // null, and any other position sends its FilterEntity.
                        itemClickListener.onLvJingItemSelected(position == 0 ? null : filterItems.get(position));
                    }
                    view.findViewById(R.id.filter_checked).setVisibility(VISIBLE);
                    // getChildAt takes an index among the visible rows, so the adapter position is
                    // shifted by the first visible position: with the old selection at 7 and row 4
                    // at the top, child 3 is the old row. It is null when that row has scrolled
                    // out of view, and then only the new check mark is set.
                    if (parent.getChildAt(filterAdapter.getSelectedPosition() - getFirstVisiblePosition()) != null) {
                        parent.getChildAt(filterAdapter.getSelectedPosition() - getFirstVisiblePosition()).findViewById(R.id.filter_checked)
                                .setVisibility(INVISIBLE);
                    }
                    // Stored last, so that the lookup above still finds the previously selected
                    // row.
                    filterAdapter.setSelectedPosition(position);
                }
            }
        });
    }

    public interface OnLvJingItemClickListener {
        /**
         * Receives null for the original image and otherwise the chosen filter entry.
         */
        void onLvJingItemSelected(FilterEntity entity);
    }
}

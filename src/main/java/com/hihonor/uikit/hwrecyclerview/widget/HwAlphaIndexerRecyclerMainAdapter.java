/*
 * Adapts a list of SortItem values to a RecyclerView grouped into alphabetic sections, and drives
 * the fast-scroll overlay shown while the index bar is dragged. The constructor and each method
 * that changes the data (add, remove, update, comparator change) rebuild the state. They compute a
 * section label for every sort text, sort the distinct titles, count the items per title and
 * re-sort the items. They also rebuild the per-section family-name lists, and refreshData then
 * asks the owning HwAlphaIndexerRecyclerView to re-read its scroller. When the scroller reports a
 * section through onIndexScrolled, the matching family list is handed to the overlay adapter, and
 * both overlay containers are resized and faded in; onFadeOverlayView fades them out again.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwalphaindexerlistview.utils.HwSectionLocaleUtils;
import com.hihonor.uikit.hwalphaindexerlistview.utils.HwTextPinyinUtil;
import com.hihonor.uikit.hwrecyclerview.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HwAlphaIndexerRecyclerMainAdapter extends RecyclerView.Adapter
        implements HwAlphaSectionIndexer, AlphaIndexScroller.OnIndexedListener {
    /**
     * Section title for items whose label comes back as the ellipsis; onIndexScrolled and
     * updateOverlayLayout also treat it as a section without a family list.
     */
    public static final String DIGIT_LABEL = "#";
    private static final String EMPTY_STRING = "";
    private static final String ELLIPSIS_LABEL = "…";
    private static final int INVALID_INDEX = -1;
    private static final int MAX_PORTRAIT_ITEMS = 5;
    private static final int DEFAULT_VISIBLE_ITEMS = 1;
    /**
     * Guards only the in-place sort of items in sort(); the other readers and writers of items do
     * not take it.
     */
    private final Object lock = new Object();
    // 数据列表
    private List<SortItem> items = new ArrayList<>();
    boolean isSorted = false;
    private Context context;
    private HwRecyclerSectionIndexer sectionIndexer;
    /**
     * Maps a section title to the family-name entries (first character plus item position) built
     * by buildFamilyNameIndex; cleared and refilled on every buildSections call.
     */
    private HashMap<String, ArrayList<AlphaIndexerOverlayAdapter.FamilyNameInfo>> familyNamesBySection = new HashMap<>();
    // 适配器
    private AlphaIndexerOverlayAdapter overlayAdapter;
    private HwRecyclerView familyRecyclerView;
    private FrameLayout familyContainer;
    private FrameLayout overlayContainer;
    // 显示当前section标题
    private TextView overlaySectionTextView;
    HwAlphaIndexerRecyclerView recyclerView;
    private int itemLayoutId;
    private int textViewResId;
    /**
     * Sort text to section label, rebuilt on every buildSections call; sort() does nothing while
     * it is null, and the constructor's buildSections call makes it non-null.
     */
    Map<String, String> labelsBySortText;
    /**
     * When null, section titles and items are ordered with Collator.getInstance(), which follows
     * the default locale.
     */
    private Comparator<String> stringComparator;

    /**
     * Fades the overlay views in and out, marking a view under tagKey while its fade-out runs so a
     * later fadeIn can tell a visible-but-fading view from a settled one.
     */
    static class ViewFadeHelper {
        private static final long SHOW_DURATION_MS = 250L;
        private static final long HIDE_DURATION_MS = 600L;
        private static final String FADING_OUT_TAG = "fading_out";
        /**
         * Static, so it is shared by every adapter instance and the last constructed adapter's key
         * wins; View.setTag(int, Object) throws IllegalArgumentException unless the key is an
         * application resource id.
         */
        static int tagKey;

        private ViewFadeHelper() {
        }

        /**
         * ViewFadeHelper设置tagKey
         *
         * @param key int
         */
        private static void setTagKey(int key) {
            tagKey = key;
        }

        /**
         * 淡入
         *
         * @param view view
         */
        private static void fadeIn(View view) {
            if (view == null) {
                return;
            }
            // A settled visible view is left alone; a view that is still fading out passes this
            // check and is restarted from alpha 0.
            if (view.getVisibility() == View.VISIBLE && !isFadingOut(view)) {
                return;
            }
            // Cancelling first stops a running fade-out, and clearing the tag right after makes
            // isFadingOut false for the new fade-in.
            view.animate().cancel();
            view.setTag(tagKey, null);
            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
            view.animate().setDuration(SHOW_DURATION_MS);
            view.animate().alpha(1.0f);
        }

        /**
         * 淡出
         *
         * @param view       view
         * @param visibility visibility
         */
        private static void fadeOut(View view, int visibility) {
            // Acts only on a currently visible view and only for a target of INVISIBLE or GONE;
            // any other target value is ignored.
            if (view == null || view.getVisibility() != View.VISIBLE
                    || (visibility != View.INVISIBLE && visibility != View.GONE)) {
                return;
            }
            // The tag is set before the animation starts, so a fadeIn arriving during the 600 ms
            // fade-out sees the view as fading and restarts it.
            view.setTag(tagKey, FADING_OUT_TAG);
            view.animate().cancel();
            view.animate().setDuration(HIDE_DURATION_MS);
            view.animate().alpha(0.0f).setListener(new FadeOutListener(view, visibility));
        }

        private static boolean isFadingOut(View view) {
            if (view == null) {
                return false;
            }
            // Reference comparison is enough here, because within this class only the
            // FADING_OUT_TAG constant or null is stored under tagKey.
            return view.getTag(tagKey) == FADING_OUT_TAG;
        }
    }

    // 排序接口
    public interface SortItem {
        /**
         * 获取排序的文本
         *
         * @return 排序的文本
         */
        String getSortText();
    }

    // index item view holder
    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView itemText;
        TextView sectionTitleText;

        /**
         * itemText comes from the caller's item layout, while sectionTitleText is looked up in the
         * shared container layout that carries the header.
         */
        SectionViewHolder(View itemView, TextView itemText) {
            super(itemView);
            this.itemText = itemText;
            sectionTitleText = itemView.findViewById(R.id.section_text);
        }
    }

    /**
     * 构造方法HwAlphaIndexerRecyclerMainAdapter
     *
     * @param itemList       itemList
     * @param context        context
     * @param recyclerview   recyclerview
     * @param itemLayoutId   itemLayoutId
     * @param textViewResId  textViewResId
     * @param overlayView    overlayView
     * @param tagKey  tagKey
     */
    public HwAlphaIndexerRecyclerMainAdapter(List<SortItem> itemList, Context context,
                                             HwAlphaIndexerRecyclerView recyclerview, int itemLayoutId,
                                             int textViewResId, FrameLayout overlayView, int tagKey) {
        // context must be set before setupOverlayViews, which reads this.context for the divider
        // drawable.
        this.context = context;
        this.items.clear();
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not seen until updateData is called.
        this.items.addAll(itemList);
        buildSections();
        setItemLayoutId(itemLayoutId);
        setTextViewResId(textViewResId);
        // Must run before any fade, since ViewFadeHelper reads the static key on every call.
        ViewFadeHelper.setTagKey(tagKey);
        // Runs after buildSections, so the indexer and family lists already exist when the overlay
        // adapter is linked to this adapter.
        setupOverlayViews(context, overlayView, recyclerview);

    }

    /**
     * 新增IndexerItem
     *
     * @param item item
     */
    public void addItem(SortItem item) {
        // Every single add rebuilds all sections and re-sorts the whole list, so the new item ends
        // up at its sorted position, not at the end.
        items.add(item);
        refreshData();
    }

    @Override
    public HwRecyclerSectionIndexer getIndexer() {
        return sectionIndexer;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 获取item布局id
     *
     * @return int
     */
    public int getItemLayoutId() {
        return itemLayoutId;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns -1 (or null for getSections) only while no indexer exists; the constructor
        // always builds one.
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(section) : INVALID_INDEX;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : INVALID_INDEX;
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer != null ? sectionIndexer.getSections() : null;
    }

    /**
     * 获取文本控件资源id
     *
     * @return int
     */
    public int getTextViewResId() {
        return textViewResId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders created by onCreateViewHolder are bound; anything else is skipped
        // untouched.
        if (!(holder instanceof SectionViewHolder)) {
            return;
        }
        if (sectionIndexer == null || items == null) {
            return;
        }
        SectionViewHolder sectionViewHolder = (SectionViewHolder)holder;
        sectionViewHolder.itemText.setText(items.get(position).getSortText());
        // Only the first item of a section shows the header; all others hide it so a recycled
        // holder does not keep a stale title.
        if(sectionIndexer.isFirstItemInSection(position)){
            sectionViewHolder.sectionTitleText.setText(sectionIndexer.getSectionTitle(position));
            sectionViewHolder.sectionTitleText.setVisibility(View.VISIBLE);
        }else{
            sectionViewHolder.sectionTitleText.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Two layouts are inflated per holder: the shared container with the section header and
        // the caller's item layout, looked up via the ids set through setItemLayoutId and
        // setTextViewResId.
        View itemContainer = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hwrecyclerview_alpha_list_item_container_and_header, parent, false);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        TextView textView = itemView.findViewById(getTextViewResId());
        // The item view is nested into the container's inner slot only when the container is an
        // AlphaIndexerRecyclerItemView.
        if (itemContainer instanceof AlphaIndexerRecyclerItemView) {
            AlphaIndexerRecyclerItemView alphaView = (AlphaIndexerRecyclerItemView)itemContainer;
            alphaView.getInnerViewContainer().addView(itemView);
            return new SectionViewHolder(alphaView, textView);
        }
        return new SectionViewHolder(itemContainer, textView);
    }

    @Override
    public void onFadeOverlayView() {
        // Both overlay parts fade to GONE together; a part that is not visible is left as it is.
        ViewFadeHelper.fadeOut(overlayContainer, View.GONE);
        ViewFadeHelper.fadeOut(familyContainer, View.GONE);
    }

    @Override
    public void onIndexed(String str, boolean b, boolean b1) {
    }

    @Override
    public void onIndexScrolled(int section, int position) {
        // get indexer of adapter
        HwRecyclerSectionIndexer positionIndexer = this.getIndexer();
        // The section title is the key used by buildFamilyNameIndex, so both must derive titles
        // the same way: getSectionTitle takes an item position, here the section's first item.
        String fastScrollerLabel = positionIndexer.getSectionTitle(position);
        // Null when the section has no family entries, for example a section whose items all start
        // with the title character itself.
        ArrayList<AlphaIndexerOverlayAdapter.FamilyNameInfo> listFamilyData = familyNamesBySection.get(fastScrollerLabel);
        if (overlayAdapter != null) {
            this.overlayAdapter.setArrayList(listFamilyData);
            // 改变overlay的列表内容，刷新数据
            this.overlayAdapter.notifyDataSetChanged();
        }
        if (familyRecyclerView != null) {
            // The family list is hidden for an empty list and for the digit section, matching the
            // null-icon branch in updateOverlayLayout.
            if (listFamilyData == null || listFamilyData.size() == 0 || HwAlphaIndexerRecyclerMainAdapter.DIGIT_LABEL.equals(fastScrollerLabel)) {
                familyRecyclerView.setVisibility(View.GONE);
            } else {
                familyRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        FrameLayout.LayoutParams layoutParamsSectionTextView = null;
        FrameLayout.LayoutParams layoutParamsOverlayList = null;
        if (overlayContainer != null) {
            if (overlayContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                layoutParamsSectionTextView = (FrameLayout.LayoutParams)overlayContainer.getLayoutParams();
            }
        }
        if (familyContainer != null) {
            if (familyContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                layoutParamsOverlayList = (FrameLayout.LayoutParams)familyContainer.getLayoutParams();
            }
        }
        // The layout is recomputed only when both containers use FrameLayout.LayoutParams;
        // otherwise only the list content and visibility change.
        if (layoutParamsSectionTextView != null && layoutParamsOverlayList != null) {
            int listSize = listFamilyData != null ? listFamilyData.size() : 0;
            updateOverlayLayout(listSize, fastScrollerLabel,
                    layoutParamsSectionTextView, layoutParamsOverlayList, section);
        }
    }

    /**
     * 删除一个IndexerItem
     *
     * @param item item
     */
    public void removeItem(SortItem item) {
        // Removes the first element equal to item; when nothing matches, no rebuild happens.
        if (items.remove(item)) {
            refreshData();
        }
    }

    /**
     * 通过位置删除IndexerView Item
     *
     * @param position position
     */
    public void removeItemByPosition(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list before any
        // rebuild.
        if (items.remove(position) != null) {
            refreshData();
        }
    }

    /**
     * set overlay adapter
     *
     * @param adapter AlphaIndexerOverlayAdapter
     */
    public void setAlphaIndexerOverlayAdapter(AlphaIndexerOverlayAdapter adapter) {
        this.overlayAdapter = adapter;
    }

    /**
     * setFamilyRecyclerContainer
     *
     * @param familyContainer familyContainer
     */
    public void setFamilyRecyclerContainer(FrameLayout familyContainer) {
        this.familyContainer = familyContainer;
    }

    /**
     * set the overlay view
     *
     * @param recyclerView recyclerView
     */
    public void setFamilyRecyclerView(HwRecyclerView recyclerView) {
        this.familyRecyclerView = recyclerView;
    }

    /**
     * 设置item布局id
     *
     * @param itemLayoutId itemLayoutId
     */
    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * set the textview to show section info
     *
     * @param overLaySectionTextView overLaySectionTextView
     */
    public void setOverLaySectionTextView(TextView overLaySectionTextView) {
        this.overlaySectionTextView = overLaySectionTextView;
    }

    /**
     * set section container
     *
     * @param overLaySectionContainer overLaySectionContainer
     */
    public void setOverlaySectionContainer(FrameLayout overLaySectionContainer) {
        this.overlayContainer = overLaySectionContainer;
    }

    /**
     * 设置关联的recycler view
     *
     * @param recyclerView recyclerView
     */
    public void setRecyclerView(HwAlphaIndexerRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * 设置字符串比较器并刷新数据
     *
     * @param stringComparator stringComparator
     */
    public void setStringComparator(Comparator<String> stringComparator) {
        // Stored before refreshData so the rebuild orders both the section titles and the items
        // with the new comparator.
        this.stringComparator = stringComparator;
        refreshData();
    }

    /**
     * 设置文本控件资源id
     *
     * @param textViewResId textViewResId
     */
    public void setTextViewResId(int textViewResId) {
        this.textViewResId = textViewResId;
    }

    /**
     * Sorts the items in place through SortItemComparator, which receives this adapter and may use
     * labelsBySortText; the early return keeps it from running before the labels map exists.
     */
    public void sort(Comparator<? super String> comparator) {
        if (labelsBySortText == null) {
            return;
        }
        synchronized (lock) {
            Collections.sort(this.items, new SortItemComparator(this, comparator));
        }
        // Outside the lock: only the list reordering needs mutual exclusion, and the notification
        // just schedules a rebind.
        notifyDataSetChanged();
    }

    /**
     * 更新数据
     *
     * @param data 需要更新的数据集
     */
    public void updateData(List<SortItem> data) {
        // Clearing before adding means passing the adapter's own list would empty it first.
        this.items.clear();
        this.items.addAll(data);
        refreshData();
    }

    /**
     * 根据sortText信息新建IndexerView
     */
    private void buildSections() {
        // Worked example: if three items get labels A, B, A, the LinkedHashMap ends as A to 2 and
        // B to 1, giving two titles with counts 2 and 1.
        int listSize = items.size();
        // 存放sortText所对应的section长度(比如sortText有ABCD四个开头，那么对应section那就有四个)
        Map<String, Integer> sections = new LinkedHashMap<>();
        // Duplicate sort texts share one key, and the later put overwrites the earlier one.
        this.labelsBySortText = new HashMap<>(listSize);
        // 每次用新的之前，都需要清空
        familyNamesBySection.clear();
        HwSectionLocaleUtils sectionLocaleUtils = HwSectionLocaleUtils.getInstance();
        for (int i =0 ; i< listSize ;i++) {
            SortItem sortItem = items.get(i);
            String sortText = sortItem.getSortText();
            String sectionName;
            // On API 24 and above the label comes from HwSectionLocaleUtils for the whole text;
            // below that, only the first character is converted through convertToLabel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!TextUtils.isEmpty(sortText)) {
                    sectionName = sectionLocaleUtils.getLabel(sortText);
                } else {
                    sectionName = EMPTY_STRING;
                }
            } else {
                sectionName = !TextUtils.isEmpty(sortText)
                        ? convertToLabel(sortText.substring(0, 1)) : EMPTY_STRING;
            }
            // The ellipsis label is folded into the digit section, so both are counted under one
            // title.
            if (ELLIPSIS_LABEL.equals(sectionName)) {
                sectionName = DIGIT_LABEL;
            }
            // Empty or null sort texts are grouped under the empty-string section title.
            this.labelsBySortText.put(sortText, sectionName);
            if (sections.containsKey(sectionName)) {
                sections.put(sectionName, sections.get(sectionName) + 1);
            } else {
                sections.put(sectionName, 1);
            }
        }
        // 把所有keys信息放入到section array中
        String[] sectionsArray = sections.keySet().toArray(new String[0]);
        // 这里的sectionsCount数量是和每个sortText的数量无关的,是按照section划分后的数量(注意是不会重复的)
        int sectionsCount = sectionsArray.length;
        // Created even when a custom comparator is set, but then used for neither the titles nor
        // the items.
        Collator collator = Collator.getInstance();
        // 对section title数组排序
        if (stringComparator != null) {
            sortSectionTitles(sectionsArray, stringComparator);
        } else {
            sortSectionTitles(sectionsArray, collator);
        }
        // Counts are read by title after the titles are sorted, so counts[i] belongs to
        // sectionsArray[i]; filling them earlier would pair counts with the wrong titles.
        int[] counts = new int[sectionsCount];
        for (int i = 0; i < sectionsCount; i++) {
            counts[i] = sections.get(sectionsArray[i]);
        }
        // The indexer receives only titles and counts, so item positions map to sections only once
        // the items are re-sorted below with the same kind of comparator.
        sectionIndexer = new HwRecyclerSectionIndexer(sectionsArray, counts);
        if (stringComparator != null) {
            sort(stringComparator);
        } else {
            sort(collator);
        }
        // Must come last: it reads section titles by item position, which needs both the new
        // indexer and the re-sorted order.
        buildFamilyNameIndex();
    }

    /**
     * need handle the name of indexer item
     */
    private void refreshData() {
        // The notification only schedules a rebind, which happens in a later layout pass, so the
        // sections rebuilt right after are in place before binding.
        this.notifyDataSetChanged();
        buildSections();
        // The scroller re-reads section positions from this adapter only after buildSections has
        // replaced the indexer.
        if (recyclerView != null) {
            recyclerView.updateAlphaScroller();
        }
    }

    /**
     * 添加overlay所需要的各种view
     *
     * @param context    context
     * @param container  container
     * @param recycleView recycleView
     */
    private void setupOverlayViews(Context context, FrameLayout container,
                                   HwAlphaIndexerRecyclerView recycleView) {
        // With a non-null root, inflate attaches the layout to container and returns container
        // itself, so the lookups below search the whole container.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_alpha_overlay_section, container);
        if (view instanceof FrameLayout) {
            overlayContainer = (FrameLayout)view;
            overlaySectionTextView = overlayContainer.findViewById(R.id.overlay_phonebook_textview);
            // Replaces the container reference assigned just above with the inner overlay1 frame,
            // which is the view that is later resized, faded and given the icon.
            setOverlaySectionContainer((FrameLayout)overlayContainer.findViewById(R.id.overlay1));
        }
        FrameLayout overlayFamilyRecycler;
        view = LayoutInflater.from(context).inflate(R.layout.recycler_alpha_overlay_body, container);
        if (view instanceof FrameLayout) {
            // 初始化Overlay List 列表
            familyContainer = (FrameLayout)view;
            familyRecyclerView  = familyContainer.findViewById(R.id.familyname_overlay_list);
            familyRecyclerView.setScrollTopEnable(false);
            familyRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            overlayAdapter = new AlphaIndexerOverlayAdapter(context);
            familyRecyclerView.setAdapter(overlayAdapter);
            familyRecyclerView.setNestedScrollingEnabled(false);
            familyRecyclerView.setSelectorEnable(true);
            // OverlayScrollListener gets this adapter so scrolling the family list can report back
            // to it.
            familyRecyclerView.setOnScrollChangeListener(new OverlayScrollListener(this));
            if (this.context != null) {
                HwDividerItemDecoration itemDecoration = new HwDividerItemDecoration(this.context,
                        OrientationHelper.VERTICAL,
                        familyRecyclerView,
                        this.context.getResources().getDrawable(R.drawable.magic_horizontal_divider_nopadding),
                        false);
                familyRecyclerView.addItemDecoration(itemDecoration);
            }
            // As with the section overlay, familyContainer first points at the whole container and
            // is then narrowed to the familyname_overlay_true frame that updateOverlayLayout
            // resizes and fades.
            overlayFamilyRecycler = familyContainer.findViewById(R.id.familyname_overlay_true);
            setFamilyRecyclerContainer(overlayFamilyRecycler);
        }
        // These setters repeat assignments made above; they also register the main list as click
        // listener and this adapter as the section indexer of the overlay adapter.
        setAlphaIndexerOverlayAdapter(overlayAdapter);
        // 设置familyclicklistener来control overlay adapter
        overlayAdapter.setFamilyNameClickListener(recycleView);
        // 设置alphaSectionhelper来control overlay adapter
        overlayAdapter.setAlphaSectionIndexer(this);
        setFamilyRecyclerView(familyRecyclerView);
        // set familyRecyclerView
        overlayAdapter.setFamilyRecyclerView(familyRecyclerView);
        setOverLaySectionTextView(overlaySectionTextView);
        setRecyclerView(recycleView);
    }

    /**
     * buildFamilyNameIndex
     */
    private void buildFamilyNameIndex() {
        if (items != null && sectionIndexer != null) {
            int listSize = items.size();
            String previousFamilyName = null;
            ArrayList<AlphaIndexerOverlayAdapter.FamilyNameInfo> listFamilyNameData = new ArrayList<>();
            // 用来标记上一个section的名字
            String lastSectionFamilyName = null;
            for (int i = 0; i < listSize; i++) {
                // An item with empty or null sort text has no first character and gets no family entry.
                String sortText = items.get(i).getSortText();
                if (TextUtils.isEmpty(sortText)) {
                    continue;
                }
                // Compared in upper case under Locale.ROOT, so a lower-case first letter still
                // matches its own section title.
                String sortTextLabel = String.valueOf(sortText.charAt(0)).toUpperCase(Locale.ROOT);
                String currentSectionFamilyName = sectionIndexer.getSectionTitle(i);
                // An item whose first character equals its section title, or equals the last
                // recorded family character, adds no entry. If a section titled X holds items
                // starting with p, p, q, the entries are (p, first p index) and (q, its index).
                // The previous character is not reset between sections, so a new section starting
                // with that same character adds nothing for it.
                if (TextUtils.equals(sortTextLabel, currentSectionFamilyName) || TextUtils.equals(previousFamilyName, sortTextLabel)) {
                    continue;
                }
                AlphaIndexerOverlayAdapter.FamilyNameInfo familyNameInfo = new AlphaIndexerOverlayAdapter.FamilyNameInfo(sortTextLabel, i);
                // 移动到新的section
                if (!TextUtils.equals(lastSectionFamilyName, currentSectionFamilyName)) {
                    listFamilyNameData = new ArrayList<>();
                    listFamilyNameData.add(familyNameInfo);
                    familyNamesBySection.put(currentSectionFamilyName, listFamilyNameData);
                    previousFamilyName = sortTextLabel;
                    lastSectionFamilyName = currentSectionFamilyName;
                } else {
                    // 在原有section中
                    listFamilyNameData.add(familyNameInfo);
                    previousFamilyName = sortTextLabel;
                }
            }
        }
    }

    /**
     * 获取字母符号
     *
     * @param value value
     * @return string
     */
    private String convertToLabel(String value) {
        // Only the first character of the sort text is passed in, and the label is the upper-cased
        // first letter of its pinyin, or empty when no pinyin comes back.
        String pinyin = HwTextPinyinUtil.getInstance().convert(value);
        if (!TextUtils.isEmpty(pinyin)) {
            return pinyin.length() >= 1 ? pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH) : EMPTY_STRING;
        }
        return EMPTY_STRING;
    }

    /**
     * 自定义section排序
     *
     * @param sections    sections
     * @param comparator comparator
     */
    private void sortSectionTitles(String[] sections, Comparator<? super String> comparator) {
        // The wrapper receives this adapter along with the chosen comparator, so title ordering
        // can depend on adapter state as well as the comparator.
        StringLabelComparator labelComparator = new StringLabelComparator(this, comparator);
        Arrays.sort(sections, labelComparator);
    }

    /**
     * 比较字符串信息长度
     *
     * @param s1 s1
     * @param s2 s2
     * @return int
     */
    private int compareLength(String s1, String s2) {
        // Returns 1, -1 or 0 from the lengths alone, so "AB" against "C" gives 1; either argument
        // null gives 0.
        if (s1 != null && s2 != null) {
            int len1 = s1.length();
            int len2 = s2.length();
            return len1 > len2 ? 1 : (len1 < len2 ? -1 : 0);
        }
        return 0;
    }

    private void updateOverlayLayout(int suggestItemNum, String fastScrollerLabel,
                                     FrameLayout.LayoutParams sectionViewParams,
                                     FrameLayout.LayoutParams familyContainerParams, int section) {
        if (context == null || familyRecyclerView == null
                || familyContainer == null || overlayContainer == null || overlaySectionTextView == null) {
            return;
        }
        // Worked example: in portrait visibleNum is 5, so 3 family entries give a list height of 3
        // * itemHeight + gap and 8 entries are capped at 5 * itemHeight + gap. In landscape
        // visibleNum is 1, so any non-empty list shows one row plus the gap.
        int orientation = context.getResources().getConfiguration().orientation;
        // true 就是竖屏
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int recyclerItemHeight = context.getResources().getDimensionPixelOffset(R.dimen.alphaScroller_overlay_height);
        // 获取间隔大小
        int itemGapSize = context.getResources().getDimensionPixelOffset(R.dimen.margin_m);
        // 默认显示的label数量为5个(横屏显示1个)
        int visibleNum = isPortrait ? MAX_PORTRAIT_ITEMS : DEFAULT_VISIBLE_ITEMS;
        Drawable familyIcon;
        // With no entries or in the digit section, the null icon is used and the family list is
        // hidden at once, without a fade, while only the section bubble fades in.
        if (suggestItemNum == 0 || HwAlphaIndexerRecyclerMainAdapter.DIGIT_LABEL.equals(fastScrollerLabel)) {
            familyIcon = context.getResources().getDrawable(R.drawable.fastscroll_label_phonebook_magic_null_icon);
            sectionViewParams.height = recyclerItemHeight;
            familyContainer.setLayoutParams(familyContainerParams);
            // 固定位置不用滚动走
            ViewFadeHelper.fadeIn(overlayContainer);
            familyContainer.setVisibility(View.GONE);
        } else if (suggestItemNum <= visibleNum) {
            familyIcon = context.getResources().getDrawable(R.drawable.fastscroll_label_phonebook_magic_icon);
            sectionViewParams.height = recyclerItemHeight;
            // Scrolling to position 0 makes each newly shown section list start at its first
            // entry, not at the offset left from a previous section.
            familyContainerParams.height = suggestItemNum * recyclerItemHeight + itemGapSize;
            familyContainer.setLayoutParams(familyContainerParams);
            // scroll to top
            familyRecyclerView.scrollToPosition(0);
            // 固定位置不用滚动走
            ViewFadeHelper.fadeIn(overlayContainer);
            ViewFadeHelper.fadeIn(familyContainer);
        } else {
            familyIcon = context.getResources().getDrawable(R.drawable.fastscroll_label_phonebook_magic_icon);
            sectionViewParams.height = recyclerItemHeight;
            familyContainerParams.height = visibleNum * recyclerItemHeight + itemGapSize;
            familyContainer.setLayoutParams(familyContainerParams);
            // scroll to top
            familyRecyclerView.scrollToPosition(0);
            // 固定位置不用滚动走
            ViewFadeHelper.fadeIn(overlayContainer);
            ViewFadeHelper.fadeIn(familyContainer);
        }
        // Only in portrait are the parents moved to fixed offsets, the family list's parent
        // sitting one section-text height below the bubble's parent.
        if (overlayContainer.getParent() instanceof View && isPortrait) {
            ((View)overlayContainer.getParent()).setY(context.getResources().getDimensionPixelOffset(R.dimen.alpha_overlay_margin_top_portrait));
        }
        if (familyContainer.getParent() instanceof View && isPortrait) {
            ((View)familyContainer.getParent()).setY(context.getResources().getDimensionPixelOffset(R.dimen.alpha_overlay_margin_top_portrait)
                    + context.getResources().getDimensionPixelOffset(R.dimen.alpha_overlay_section_textview_height));
        }

        // Icon, label text and height are applied last, after the branches above chose the icon
        // and set the height.
        overlayContainer.setBackground(familyIcon);
        // 小小的section view text，用来显示当前section显示内容
        overlaySectionTextView.setText(fastScrollerLabel);
        overlayContainer.setLayoutParams(sectionViewParams);
    }
}

/*
 * Keeps one BaseForm per sub-node index and shows only the form at currentIndex. The screen
 * registers forms with setFormListener; dispatchKeyEvent watches LEFT and RIGHT key-downs and,
 * when the shown form has no further tile that way and the host allows keys, switchTo pauses and
 * hides the current form and shows the neighbour, creating it on first visit. Keys pass through
 * until setSubNodes has been called and a form is registered at currentIndex. Pause, resume and
 * stop go to the current form, and onDestroy destroys every form created so far.
 */
package com.yunos.tv.edu.business.widget.form;

import android.util.SparseArray;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import com.yunos.tv.edu.base.log.Logger;
import com.yunos.tv.edu.business.entity.ChannelSubNode;
import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.widget.EduFocusPositionManager;

import java.util.List;

/**
 * One form per sub-node, one shown at a time. LEFT or RIGHT with no tile further that way in the
 * shown form switches to the neighbouring sub-node's form, created when first shown (the "-2" node
 * gets the recommend list).
 */
public class FormManager {
    private static final String TAG = "FormManager";

    private final FormHost host;
    private final EduFocusPositionManager root;
    private final boolean isTopic;
    private final int layoutType;
    private final OnItemClickCallback callback;
    /**
     * Keyed by sub-node index; sparse because forms are created as they are first shown.
     */
    private final SparseArray<FormSelectListener> listeners = new SparseArray<FormSelectListener>();
    /**
     * Remembered from the last createForm call and used by switchTo to build later forms.
     */
    private FormPageHost pageHost;
    /**
     * Set only by the recommend-list overload of createForm; switchTo gives it to the "-2" node's
     * form.
     */
    private List<Recommend> recommendList;
    private List<ChannelSubNode> subNodes;
    /**
     * False by default, so a switched-to form does not take focus.
     */
    private boolean autoSelect;
    private int channelId;
    private int currentIndex;
    private String catalogName;

    public FormManager(FormHost host, EduFocusPositionManager root, boolean isTopic, int layoutType,
            OnItemClickCallback callback) {
        this.host = host;
        this.root = root;
        this.isTopic = isTopic;
        this.layoutType = layoutType;
        this.callback = callback;
    }

    /**
     * On: a form that is switched to takes the focus.
     */
    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public BaseForm createForm(FormPageHost pageHost, EduFocusPositionManager root, int channelId, ChannelSubNode node,
            int index, List<Recommend> recommendList, OnItemClickCallback callback) {
        this.pageHost = pageHost;
        // The list is kept for a "-2" form that switchTo creates later.
        this.recommendList = recommendList;
        return new BaseForm(pageHost, root, channelId, node, index, recommendList, callback);
    }

    public BaseForm createForm(FormPageHost pageHost, EduFocusPositionManager root, int channelId, ChannelSubNode node,
            int index) {
        this.pageHost = pageHost;
        // A null list makes the form load its own tiles; clicks use the manager's callback.
        return new BaseForm(pageHost, root, channelId, node, index, null, callback);
    }

    public void setSelectedIndex(int index) {
        // Needs to come before setFormListener, which compares each registered index with this one
        // to decide visibility and focus.
        currentIndex = index;
    }

    public void onCreate() {
        Logger.d(TAG, "onCreate channelId=" + channelId + " isTopic=" + isTopic + " layoutType=" + layoutType);
    }

    public void setSubNodes(List<ChannelSubNode> subNodes) {
        this.subNodes = subNodes;
    }

    /**
     * The form at the selected index is shown, and on a page that is not a topic it takes the focus.
     */
    public void setFormListener(int index, FormSelectListener listener) {
        listeners.put(index, listener);
        boolean shown = index == currentIndex;
        // Every registered form other than the current one is hidden.
        listener.getForm().getContentView().setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown && !isTopic) {
            // The shown form's layout becomes the root's first selected view; focusStart then
            // requests focus on it, which passes to its first tile when it has one.
            root.setFirstSelectedView(listener.getForm().getContentView());
            root.focusStart();
        }
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public FormSelectListener getCurrentFormListener() {
        return listeners.get(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ChannelSubNode getCurrentSubNode() {
        // Null when no sub-nodes are set or the index is past their end.
        return subNodes == null || currentIndex >= subNodes.size() ? null : subNodes.get(currentIndex);
    }

    /**
     * Takes a LEFT or RIGHT press that has nowhere to go inside the shown form and shows the
     * neighbouring form.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Key-ups and other keys return false, so normal dispatch goes on.
        if (event.getAction() != KeyEvent.ACTION_DOWN
                || (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return false;
        }
        FormSelectListener listener = getCurrentFormListener();
        // Example: at index 0, LEFT gives -1, which the next check rejects, so the key passes
        // through.
        int next = currentIndex + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
        // Also passes through when the host blocks keys.
        if (listener == null || subNodes == null || next < 0 || next >= subNodes.size() || !host.getCanDispatchKeyEvent()) {
            return false;
        }
        android.view.ViewGroup content = listener.getForm().getContentView();
        View focused = content.findFocus();
        // The search stays inside the shown form: if a tile lies further in the key's direction,
        // normal focus movement handles it. With no focus inside the form, nothing is switched.
        if (focused == null || FocusFinder.getInstance().findNextFocus(content, focused,
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : View.FOCUS_RIGHT) != null) {
            return false;
        }
        switchTo(next);
        // True consumes the key, so focus does not also move.
        return true;
    }

    private void switchTo(int index) {
        // dispatchKeyEvent has already checked that the current form is registered.
        BaseForm current = getCurrentFormListener().getForm();
        // The old form is paused and hidden before currentIndex changes.
        current.onPause();
        current.getContentView().setVisibility(View.GONE);
        currentIndex = index;
        FormSelectListener listener = listeners.get(index);
        if (listener == null) {
            ChannelSubNode node = subNodes.get(index);
            // The "-2" node gets the remembered recommend list only when one was given; otherwise
            // the form loads, and its ItemLoadTask fetches the channel's recommends.
            BaseForm form = "-2".equals(node.getId()) && recommendList != null
                    ? createForm(pageHost, root, channelId, node, index, recommendList, callback)
                    : createForm(pageHost, root, channelId, node, index);
            // The catalog name is set before onCreate, which may already add tiles and log.
            form.setCatalogName(catalogName);
            form.onCreate();
            listener = new FormSelectListener(form);
            listeners.put(index, listener);
        }
        BaseForm form = listener.getForm();
        form.getContentView().setVisibility(View.VISIBLE);
        // Resumes image loads and the screen's video whether the form is new or was shown before.
        form.onResume();
        Logger.d(TAG, "switched to form " + index);
        if (autoSelect) {
            // Only with autoSelect does the new form request focus; its layout then passes focus
            // to its first tile.
            form.getContentView().requestFocus();
        }
    }

    public void onResume() {
        FormSelectListener listener = getCurrentFormListener();
        if (listener != null) {
            listener.getForm().onResume();
        }
    }

    public void onPause() {
        FormSelectListener listener = getCurrentFormListener();
        if (listener != null) {
            listener.getForm().onPause();
        }
    }

    /**
     * Forms load nothing while stopped: their image loads wait as on pause.
     */
    public void onStop() {
        // Stopping does the same as pausing the current form.
        onPause();
    }

    public void onDestroy() {
        for (int i = 0; i < listeners.size(); i++) {
            // Every form created so far is destroyed, shown or not.
            listeners.valueAt(i).getForm().onDestroy();
        }
        // Cleared so that getCurrentFormListener returns null and later keys pass through.
        listeners.clear();
    }
}

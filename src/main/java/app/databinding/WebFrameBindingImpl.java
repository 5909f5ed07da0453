/*
 * Binds a layout whose root FrameLayout sits in slot 0 and whose WebView, found by R.id.webView,
 * sits in slot 1 of a two-slot bindings array. The WebView goes to the MileageLayerBinding
 * constructor, while the frame is kept as a private field with its tag reset. No variables or data
 * are observed; the single dirty bit only marks the initial pass, which executeBindings clears
 * without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellavex.kidsworldforgoogleplay.R;

public class WebFrameBindingImpl extends MileageLayerBinding  {

    /**
     * Maps only the WebView's id, to slot 1; slot 0 is taken by the root frame without an id
     * entry.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.webView, 1);
    }
    // views
    private final FrameLayout frameLayout;

    public WebFrameBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, VIEWS_WITH_IDS));
    }
    private WebFrameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields; the superclass receives just the WebView from slot 1.
        super(bindingComponent, root, 0
            , (WebView) bindings[1]
            );
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The field starts at -1 but is overwritten by invalidateAll in the constructor. Any nonzero value
     * means a pass is pending.
     */
    private long dirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any id and ignores the value.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the flag, so hasPendingBindings turns false after the first pass.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}

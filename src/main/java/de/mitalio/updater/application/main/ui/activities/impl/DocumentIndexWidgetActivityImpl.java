/*
 * Activity for a document-index widget. It gets the widget from the UI factory, registers itself
 * as the widget's presenter, and forwards the document titles and the active index to it. Its
 * constructor checks run only after the superclass constructor has already created and connected
 * the view. Both display lifecycle hooks are empty.
 */
package de.mitalio.updater.application.main.ui.activities.impl;

import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.application.main.ui.activities.DocumentIndexWidgetActivity;
import de.mitalio.updater.application.main.ui.view.DocumentIndexWidget;

import java.util.List;

final class DocumentIndexWidgetActivityImpl extends AbstractWidgetActivity<DocumentIndexWidget> implements DocumentIndexWidgetActivity {

    public DocumentIndexWidgetActivityImpl(final UIManager manager) {
        super(manager);

        // By this point the view already exists unless the manager is in silent mode.
        reassureNotDestroyed();
        reassureExecutedInUIThread();
    }

    @Override
    protected final DocumentIndexWidget createViewInSubclass() {
        // These repeat checks that createView has already made before calling this method.
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        return getUIManager().getUIFactory().createDocumentIndexWidget();
    }

    @Override
    protected final void connectPresenter() {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        // Makes this activity retrievable from the widget, which a window's
        // getFirstWidgetPresenter and getWidgetPresenter depend on.
        getView().setPresenter(this);
    }

    @Override
    public final void setDocumentTitles(final List<String> titles) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        // The list is handed to the widget as given.
        getView().setDocumentTitles(titles);
    }

    @Override
    public final void setActiveDocument(final int index) {
        reassureNotDestroyed();
        reassureExecutedInUIThread();

        // The index is forwarded without a range check, so which values are valid is decided by
        // the widget.
        getView().setActiveDocument(index);
    }

    @Override
    protected void initializeOnDisplaySubclass() {
        // Nothing to do.
    }

    @Override
    protected void shutdownOnClosingSubclass() {
        // Nothing to do.
    }

}

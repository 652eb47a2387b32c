/*
 * Holds an ordered list of docs filled through appendDoc, which rejects null and duplicates, and
 * display walks it in insertion order, logging each doc and handing it to an optional view
 * adapter. The adapter first gets the whole read-only list, then each doc with its position and
 * the total, and is asked to wait between docs. A failure reported by the adapter stops the walk
 * and makes display return false. When empty, display only notifies the manager's UI manager and
 * returns true.
 */
package de.mitalio.updater.application.main.tasks;

import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.DocType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A documentschedule contains {@link Doc}s.
 */
public final class DocScheduleImpl implements DocSchedule {

    /** Logger of this type. */
    public static final Logger LOGGER = LoggerFactory.getLogger(DocScheduleImpl.class);

    private UpdateManager updateManager;

    /**
     * Insertion order is display order; appendDoc keeps entries unique by equals.
     */
    private List<Doc> scheduledDocs = new ArrayList<Doc>();

    /**
     * Constructor.
     *
     * @param manager
     *            the manager
     */
    public DocScheduleImpl(final UpdateManager manager) {
        super();
        // The assertion only runs with assertions enabled; otherwise a null manager is stored and
        // first used when display runs on an empty schedule.
        assert (manager != null);
        this.updateManager = manager;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return "DocScheduleImpl [manager=" + this.updateManager + ", getClass()=" + this.getClass()
                + ", hashCode()=" + this.hashCode() + ", toString()=" + super.toString()
                + ", scheduledDocs=" + scheduledDocs + "]";
    }

    /**
     * @param docToAppend
     *            the doc to append
     *
     * @return true in case of success, false otherwise
     */
    public final boolean appendDoc(final Doc docToAppend) {
        boolean success;
        if (docToAppend == null) {
            LOGGER.warn("Unable to add doc to " + this + ", because it is null.");
            success = false;
        } else {
            LOGGER.debug("Traying to append " + docToAppend + " to " + this + ".");
            // contains compares with equals, so a doc already present (for HTMLDocImpl, which does
            // not override equals, the same instance) is rejected with false rather than added
            // twice.
            if (this.scheduledDocs.contains(docToAppend)) {
                LOGGER.warn(docToAppend + " is already part of " + this
                        + ", therefore it has not been added again.");
                success = false;
            } else {
                success = this.scheduledDocs.add(docToAppend);
                LOGGER.debug("Added " + docToAppend + " to " + this + ".");
            }
        }
        return success;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean display(final Adapter adapter) {
        boolean result = true;
        if (this.scheduledDocs.size() != 0) {
            LOGGER.debug(this.scheduledDocs.size() + " documents to display...");
            if (adapter != null) {
                // The adapter gets a read-only view of the live list before the first doc is
                // shown, so it knows every doc that will follow.
                adapter.initializeDocumentIndex(Collections.unmodifiableList(this.scheduledDocs));
            }
            final Iterator<Doc> iterator = this.scheduledDocs.iterator();
            // Without an adapter every doc is only logged; with one, the loop stops as soon as the
            // adapter reports failure.
            while (adapter == null || !adapter.hasFailed()) {
                if (!iterator.hasNext()) {
                    break;
                }
                final Doc doc = iterator.next();
                final StringBuffer toLog = new StringBuffer("\n");
                toLog.append("########################################################################"
                        + "\n");
                toLog.append("# Display doc: ");
                toLog.append(doc);
                toLog.append("\n");
                toLog.append("# Title: ");
                toLog.append(doc.getTitle());
                toLog.append("\n");
                if (doc.getType().equals(DocType.AFFIRM)) {
                    toLog.append("#\n");
                    toLog.append("#[ ] ");
                    toLog.append(doc.getAffirmText());
                    toLog.append("\n");
                }
                toLog.append("# ----------------------------------------------------------------------" + "\n");
                toLog.append("#\t");
                final String content = doc.getContentAsString();
                // A null content, returned when the document cannot be read, is logged as the text
                // "null".
                toLog.append(content != null ? content.replaceAll("\\n", "#\t") : "null");
                toLog.append("\n");
                toLog.append("########################################################################");
                LOGGER.info(toLog.toString());

                if (adapter != null) {
                    // Because appendDoc keeps docs unique, indexOf gives this doc's zero-based
                    // position, so the first of three docs is passed as 0 with a total of 3.
                    adapter.displayDoc(this.scheduledDocs.indexOf(doc), doc, this.scheduledDocs.size());
                    if (adapter.hasFailed()) {
                        LOGGER.error("Failed to display document '" + doc.getTitle() + "'");
                        result = false;
                        // continue goes back to the loop test, which ends the loop while hasFailed
                        // stays true, so display returns false without waiting.
                        continue;
                    }
                    // The wait is requested only between docs, never after the last one; false
                    // leaves enabling the next button to the view.
                    if (iterator.hasNext()) {
                        adapter.waitForContinue(false);
                    }
                }
            }
            return result;
        } else {
            LOGGER.debug("No documents to display.");
            // With nothing to display, only the UI manager is notified and true is returned.
            this.updateManager.getUiManager().changePercentageDistribution();
            return result;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEmpty() {
        return this.scheduledDocs.isEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public int size() {
        return this.scheduledDocs.size();
    }

}

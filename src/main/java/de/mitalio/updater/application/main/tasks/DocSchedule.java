package de.mitalio.updater.application.main.tasks;

import java.util.List;

/**
 * A documentschedule contains {@link Doc}s.
 */
public interface DocSchedule {

    /**
     * A view must implement this {@link Adapter} to be useable for the displaying process of {@link DocSchedule#display(Adapter)}.
     */
    interface Adapter {

        /**
         * The implementor should wait for the user to press some button signalizing that he has already read the doc.
         *
         * @param allowNextButton
         *            true if the button is enabled at once, false if the document view enables it (for a doc to
         *            affirm, only once it is affirmed)
         */
        void waitForContinue(boolean allowNextButton);

        /**
         * Displays the given doc.
         *
         * @param docNumber
         *            the docs number in the complete list of doc'ss
         *
         * @param doc
         *            the doc
         * @param maxDocNumber
         *            the number of docs that have to be displayed in total
         */
        void displayDoc(int docNumber, Doc doc, int maxDocNumber);

        /**
         * This gets called to inform the view that there are so much docs to be displayed.
         *
         * @param docs
         *            all the docs to be shown
         */
        void initializeDocumentIndex(List<Doc> docs);

        /**
         * Indicates if this adapter has to be terminated due to some error.
         *
         * @return true if something went wrong, false else
         */
        boolean hasFailed();
    }

    /**
     * Opens the documents for the user.
     *
     * @param adapter
     *            the adpater
     * @return true in case of success, false else
     */
    boolean display(Adapter adapter);

    /**
     * @return whether this docschedule is empty or not
     */
    boolean isEmpty();

    /**
     * @return the number of scheduled docs
     */
    int size();
}

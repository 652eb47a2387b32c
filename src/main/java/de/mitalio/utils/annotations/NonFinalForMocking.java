package de.mitalio.utils.annotations;

import com.google.common.annotations.GwtCompatible;

/**
 * Annotation that shows that a class should not be final, because its implementation supports mocking. This is a
 * documentational annotation (no runtime annotation).
 */
@GwtCompatible
public @interface NonFinalForMocking{}

package com.project.dlcat.base;

import java.io.Serializable;

/**
 * Base of the data beans; Serializable so beans can travel as Intent extras.
 */
public class BaseBean implements Serializable {
    /**
     * A fixed id keeps serialized beans readable across rebuilds.
     */
    private static final long serialVersionUID = 1L;
}

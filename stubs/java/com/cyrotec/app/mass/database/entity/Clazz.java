// Stand-in for the host app's top class record (local product database, not served), e.g. 农产品, 农资, 物流.
package com.cyrotec.app.mass.database.entity;

public class Clazz {
    public int id;
    public String name;
}

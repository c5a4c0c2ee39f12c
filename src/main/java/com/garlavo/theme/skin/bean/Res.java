/*
 * Describes one skin resource by type, name and id, and keeps a small synchronized free list so
 * callers can reuse instances. obtain takes the head of the list or makes a new object, and
 * recycle clears the fields and pushes the object back. Both guard S_SYNC_OBJ, sSize and
 * sResourceFile together.
 */
package com.garlavo.theme.skin.bean;

public class Res {

    private static final int S_MAXSIZE = 4;
    private static final Object S_SYNC_OBJ = new Object();

    protected ResType type;
    protected String name;
    protected int id;

    protected Res(ResType type, String name, int id) {
        this.type = type;
        this.name = name;
        this.id = id;
    }

    protected static Res newInstance(ResType type, String name, int id) {
        Res res = new Res(type, name, id);
        return res;
    }

    public static Res obtain(ResType type, String name, int id) {
        synchronized (S_SYNC_OBJ) {
            final Res resFile;
            if (sResourceFile == null) {
                resFile = newInstance(type, name, id);
            } else {
                resFile = sResourceFile;
                sResourceFile = sResourceFile.mNext;
                resFile.mNext = null;
                sSize--;
                resFile.setType(type);
                resFile.setName(name);
                resFile.setId(id);
            }
            return resFile;
        }
    }

    public void recycle() {
        cleanValue();
        synchronized (S_SYNC_OBJ) {
            // The check runs before the increment, so up to five objects are kept: with sSize at 4
            // one more is added, making 5, and later ones are dropped.
            if (sSize <= S_MAXSIZE) {
                mNext = sResourceFile;
                sResourceFile = this;
                sSize++;
            }
        }
    }

    protected void cleanValue() {
        this.type = null;
        this.name = null;
        this.id = 0;
    }

    protected Res mNext;

    private static int sSize;

    public ResType getType() {
        return type;
    }

    public void setType(ResType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private static Res sResourceFile;
}

/*
 * Models an on-demand category with description, id, name and a SubCategory array.
 * getSeriesCategory finds the first list of sub categories nested two levels below the top-level
 * entries. toString renders the fields as JSON-like text, choosing the array or single-value
 * arrToString overload by each field's static type.
 */
package com.garlavo.android.pivottv.bean.ondemand;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class OnDemandCats implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = 7269171472695086391L;
    @AutoFill(path = "subCategories")
    private String description;
    @AutoFill(path = "subCategories")
    private String id;
    @AutoFill(path = "subCategories")
    private String name;
    private SubCategory[] subCategories;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public void setSubCategories(SubCategory[] subCategories) {
        this.subCategories = subCategories;
    }

    public SubCategory[] getSubCategories() {
        return subCategories;
    }


    public String toString() {
        String out = "{";
        out += "\"description\" : \"" + description + "\",";
        out += "\"id\" : " + arrToString(id) + ",";
        out += "\"name\" : \"" + name + "\",";
        // subCategories goes through the Object[] overload, so it must be non-null here; id goes
        // through the Object overload and prints null when unset.
        out += "\"subCategories\" : " + arrToString(subCategories);
        out += "}";
        return out;
    }

    private String arrToString(Object[] object) {
        String result = "";
        result += "[";
        int arrLen = object.length;
        for (int i = 0; i < arrLen; i++) {
            result += object[i];
            if (i != arrLen - 1) {
                result += ",";
            }
        }
        result += "]";
        return result;
    }

    private String arrToString(Object object) {
        String result = "";
        result += object;
        return result;
    }

    // Returns the first third-level sub category list found
    public SubCategory[] getSeriesCategory() {
        // This value stays null and is returned only when nothing matches, including when
        // subCategories is unset.
        SubCategory[] categorys = null;
        if (subCategories != null) {
            for (int i = 0; i < subCategories.length; i++) {
                // The search goes through top-level entries in order and, within each, through
                // their children in order; each top-level element must be non-null, because its
                // getter is called directly.
                if (subCategories[i].getSubCategories() != null) {
                    for (int j = 0; j < subCategories[i].getSubCategories().length; j++) {
                        // Example: if entry 0 has no children and entry 1 has children x and y
                        // where only y has sub categories, y's array is returned; a non-null empty
                        // array also counts as found.
                        if (subCategories[i].getSubCategories()[j].getSubCategories() != null) {
                            return subCategories[i].getSubCategories()[j].getSubCategories();
                        }
                    }
                }
            }
        }
        return categorys;
    }
}

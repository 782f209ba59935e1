package net.za.pwnconsulting.javaconfig.vo;

/**
 * Every VO must have this.
 * 
 *
 */
public interface BasicVO {

    /**
     * Has this object just been created by the tool and does not yet exist in
     * the DAO. A DAO can use this to know whether an object has to be added or
     * updated.
     * @return Is this a new object
     */
    public boolean isNew();
}

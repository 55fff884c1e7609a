package com.norberex.boiler;

/**
 * Represents a named value with a tag attached to it.
 *
 */
public class Contact {

    private final String name;
    private final String value;
    private final Tag tag;

    /**
     * Constructs a {@code Contact} with a name, value and tag.
     *
     * @param name the name of the contact
     * @param value the value of the contact
     * @param tag the tag of the contact
     */
    public Contact(String name, String value, Tag tag) {
        super();
        // Null name, value or tag are replaced here, so equals and toString never dereference
        // null. A null tag becomes a Tag with empty text and a false flag.
        name = name == null ? "" : name;
        value = value == null ? "" : value;
        tag = tag == null ? new Tag(null, false) : tag;
        this.name = name;
        this.value = value;
        this.tag = tag;
    }

    /**
     * Retrieves the name of the contact.
     *
     * @return the name of the contact
     */
    public String getName() { return this.name; }

    /**
     * Retrieves the value of the contact.
     *
     * @return the value of the contact
     */
    public String getValue() { return this.value; }

    /**
     * Retrieves the tag of the contact.
     *
     * @return the tag of the contact
     */
    public Tag getTag() { return tag; }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof Contact)) {
            return false;
        }

        Contact other = (Contact)obj;
        // Name and value comparisons are case-sensitive, unlike Notification addresses.
        return this.name.equals(other.name) && this.value.equals(other.value) && this.tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * name.hashCode() + value.hashCode()) + tag.hashCode();
    }

    @Override
    public String toString() {
        // Fields are joined with single spaces. Name "A" and value "1" print as "A 1 " followed by
        // the tag's string form.
        return String.format("%s %s %s",name,value,tag);
    }

    public static class Tag {
        private final String text;
        private final boolean flag;

        public Tag(String text, boolean flag) {
            super();
            // Null text is stored as "", so equals can call text.equals without a null check.
            this.text = text == null ? "" : text;
            this.flag = flag;
        }

        public String getText() {
            return this.text;
        }

        public boolean isFlag() { return this.flag; }

        @Override
        public boolean equals(Object other) {
            if(other == null || !(other instanceof Tag)) {
                return false;
            }

            Tag otherTag = (Tag)other;
            return this.text.equals(otherTag.text) && this.flag == otherTag.flag;
        }

        @Override
        public int hashCode() {
            return 31 * text.hashCode() + (flag ? 1 : 0);
        }
    }
}

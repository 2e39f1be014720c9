/*
 * Mutable pair of an instruction text and a link with value equality, created directly or from a
 * server OOBE node through the nested factory.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

import com.galsario.fulong.json.FulongServersJson;

public class InstructionLink {
    private String instruction;
    private String link;

    public InstructionLink(String instruction, String link) {
        this.instruction = instruction;
        this.link = link;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getLink() {
        return link;
    }

    /**
     * Setters return this so calls can be chained after construction.
     */
    public InstructionLink setInstruction(String instruction) {
        this.instruction = instruction;
        return this;
    }

    public InstructionLink setLink(String link) {
        this.link = link;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        InstructionLink that = (InstructionLink) o;
        // Fields compare null-safely: two null instructions count as equal, while null against
        // non-null does not.
        if (instruction != null ? !instruction.equals(that.instruction)
                : that.instruction != null)
            return false;
        return link != null ? link.equals(that.link) : that.link == null;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, so an object with both fields null hashes to 0, matching the
        // null-equals-null rule in equals.
        int result = instruction != null ? instruction.hashCode() : 0;
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }

    /**
     * Create object of {@link InstructionLink}
     */
    public InstructionLink() {
    }

    /**
     * Factory to generate {@link InstructionLink}
     */
    public static class InstructionLinkFactory {
        /**
         * Convert the data from the {@link FulongServersJson.OobeNode} to the InstructionLink.
         */
        public static InstructionLink fromOobeNode(@Nullable FulongServersJson.OobeNode node) {
            // A missing node yields null rather than an empty InstructionLink, so callers must
            // check the result.
            if (node == null) {
                return null;
            }
            return new InstructionLink(node.getInstruction(), node.getLink());
        }
    }
}

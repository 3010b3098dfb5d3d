package com.dorvodor.util;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorObjects;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Process;

import java.util.Iterator;

/**
 * Fills in templates with the attributes and operands of a process.
 */
public class ProcessTemplate {

    /** Placeholder name for the process title. */
    public static final String PROCESS_TITLE = "Process Title";

    /** Prefix for process attributes. */
    public static final String PROCESS_PREFIX = "process:";

    /**
     * Prefix for operands referenced by label.
     * The actual label follows this prefix and the colon.
     */
    public static final String OPERAND_PREFIX = "operand:";

    /**
     * Fill in a template with process data.
     * @param rawTemplate template to fill in
     * @param process process to extract information from
     * @param objects the objects that can be used to reference important
     *  data items.
     * @return the filled in template, or null if rawTemplate is null or empty
     */
    public static String toString (String rawTemplate, Process process, ReactorObjects objects) {
        // An empty template returns null rather than "", so callers must check for null.
        if (rawTemplate == null || rawTemplate.equals("")) {
            return null;
        }
        Template template = new Template(rawTemplate);

        // Handle process attributes
        fillInProcess(template, process);

        // Handle operands by label
        fillInOperands(template, process, objects);

        return template.toString();
    }

    protected static void fillInProcess(Template template, Process process) {
        // Process attributes are filled before operands, so a "process:" key is not looked up as
        // an operand.
        template.set(PROCESS_PREFIX + "id", process.getId());
        template.set(PROCESS_PREFIX + "label", process.getLabel());
        template.set(PROCESS_PREFIX + "description", process.getDescription());
        ReactorObjectId parentId = process.getParent();
        template.set(PROCESS_PREFIX + "parent:id",
            parentId == null? "" : parentId.getId());
    }

    protected static void fillInOperands(Template template, Process process, ReactorObjects objects) {
        Iterator i = template.keySet().iterator();
        while (i.hasNext()) {
            String keyWithPrefix = (String) i.next();
            // A bare "operand:" key with no label after it is skipped and stays unfilled.
            if (keyWithPrefix.startsWith(OPERAND_PREFIX) && 
                keyWithPrefix.length() > OPERAND_PREFIX.length()) {
                String key = keyWithPrefix.substring(OPERAND_PREFIX.length());
                // A key without "/" is a plain label searched up the parent chain; a key with "/"
                // is an explicit path from a top-level process.
                if (key.indexOf("/") == -1) {
                    fillInOperandByLabel(key, template, process, objects);
                } else {
                    fillInOperandByLabelPath(key, template, objects);
                }
            }
        }
    }

    protected static void fillInOperandByLabel
        (String label, Template template, Process process, ReactorObjects objects) {

        // Search process if specified and try to find an Operand with
        // the given label.  If we find one, he's a winner!
        Operand op = objects.getOperand(process, label);

        // If we don't find an Operand with the given label, search his parents.
        while (op == null && process != null) {
            // The search walks up one parent at a time until an operand is found or a process has
            // no parent; getOperand is then called with a null process.
            ReactorObjectId parentId = process.getParent();
            process = parentId == null? null : objects.getProcess(parentId);
            op = objects.getOperand(process, label);
        }

        // Finally, if we found an Operand, add it to the template.
        if (op != null) {
            template.set(OPERAND_PREFIX + label, op.getIndexValue());
        }
    }

    protected static void fillInOperandByLabelPath(
        String labelPath, Template template, ReactorObjects objects) {

        // Parse and check  the label array.
        // For now, only deal with direct paths, for instance:
        // Process1/Operand1
        // Process1/Process2/Operand1
        String[] labels = new LabelPath(LabelPath.OBJECT_TYPE, null, labelPath).getLabelArray();
        int labelIndex = 0;

        // Find the first process.
        Process p = getProcessFromParent(labels[labelIndex++], objects, null);
        if (p == null) {
            return;
        }

        // Check for zero to n-1 intervening processes.
        int operandIndex = labels.length - 1;
        while (labelIndex < operandIndex) {
            p = getProcessFromParent(
                labels[labelIndex++], objects, new ReactorObjectId(p.getId()));
            if (p == null) {
                return;
            }
        }

        // Finally, find operand.
        Operand op = objects.getOperand(p, labels[operandIndex]);
        if (op == null) {
            return;
        }

        // Add it!
        template.set(OPERAND_PREFIX + labelPath, op.getIndexValue());
    }

    protected static Process getProcessFromParent
        (String label, ReactorObjects objects, ReactorObjectId parent) {
        
        // Look through all objects for a Process with the
        // given parent and label.
        Iterator i = objects.getObjects().iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            if (obj instanceof Process) {
                Process p = (Process) obj;
                ReactorObjectId pid = p.getParent();
                // The == test matches when both ids are null, which is how a top-level process is
                // found; otherwise the ids are compared with equals.
                if ((pid == parent || (pid != null && pid.equals(parent)))
                        && label.equals(p.getLabel())) {
                    // The first match in the iteration order wins if several processes share the
                    // label and parent.
                    return p;
                }
            }
        }
        return null;
    }
}

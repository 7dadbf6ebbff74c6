/*
 * Converts item stacks to Base64 text and back using Bukkit's object streams, in three formats: a
 * counted list, a counted map of slot numbers to items, and a single item. Each writer has a
 * matching reader, and the formats are not interchangeable: only the list and map begin with a
 * count, and only the map puts a slot number before each item.
 */
package dev.bribevia.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public final class ItemSerialization {
    private ItemSerialization() {
    }

    public static String serialize(List<ItemStack> items) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The stream is closed before toByteArray is read, so buffered object data is flushed into
        // the output first.
        try (BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(output)) {
            // The leading count tells the reader how many objects follow; an empty list encodes as
            // a count of zero alone.
            dataOutput.writeInt(items.size());
            for (ItemStack item : items) {
                dataOutput.writeObject(item);
            }
        }
        return Base64.getEncoder().encodeToString(output.toByteArray());
    }

    public static List<ItemStack> deserialize(String encoded) throws IOException, ClassNotFoundException {
        // Invalid Base64 makes the decoder throw IllegalArgumentException before any stream is
        // opened.
        byte[] raw = Base64.getDecoder().decode(encoded);
        try (BukkitObjectInputStream dataInput = new BukkitObjectInputStream(new ByteArrayInputStream(raw))) {
            int size = dataInput.readInt();
            List<ItemStack> items = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // The cast throws ClassCastException if the stream holds some other object; a null
                // element written by serialize reads back as null.
                items.add((ItemStack) dataInput.readObject());
            }
            return items;
        }
    }

    public static String serializeSlotted(Map<Integer, ItemStack> slottedItems) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(output)) {
            dataOutput.writeInt(slottedItems.size());
            // Entries are written in the map's iteration order, each slot number ahead of its
            // item.
            for (Map.Entry<Integer, ItemStack> entry : slottedItems.entrySet()) {
                dataOutput.writeInt(entry.getKey());
                dataOutput.writeObject(entry.getValue());
            }
        }
        return Base64.getEncoder().encodeToString(output.toByteArray());
    }

    public static Map<Integer, ItemStack> deserializeSlotted(String encoded) throws IOException, ClassNotFoundException {
        byte[] raw = Base64.getDecoder().decode(encoded);
        try (BukkitObjectInputStream dataInput = new BukkitObjectInputStream(new ByteArrayInputStream(raw))) {
            int size = dataInput.readInt();
            // The LinkedHashMap keeps entries in the order they were written; a slot repeated in
            // the data keeps the item read last.
            Map<Integer, ItemStack> result = new LinkedHashMap<>(size);
            for (int i = 0; i < size; i++) {
                int slot = dataInput.readInt();
                ItemStack item = (ItemStack) dataInput.readObject();
                result.put(slot, item);
            }
            return result;
        }
    }
    public static String serializeItem(ItemStack item) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(output)) {
            // No count is written here, so this output can only be read back with deserializeItem.
            dataOutput.writeObject(item);
        }
        return Base64.getEncoder().encodeToString(output.toByteArray());
    }

    public static ItemStack deserializeItem(String encoded) throws IOException, ClassNotFoundException {
        byte[] raw = Base64.getDecoder().decode(encoded);
        try (BukkitObjectInputStream dataInput = new BukkitObjectInputStream(new ByteArrayInputStream(raw))) {
            return (ItemStack) dataInput.readObject();
        }
    }
}

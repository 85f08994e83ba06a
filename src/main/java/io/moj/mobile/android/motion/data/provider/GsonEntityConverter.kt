package io.moj.mobile.android.motion.data.provider

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import io.moj.mobile.android.motion.data.util.ContentUri
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import nl.qbusict.cupboard.Cupboard
import nl.qbusict.cupboard.convert.EntityConverter
import nl.qbusict.cupboard.convert.EntityConverter.Column
import nl.qbusict.cupboard.convert.EntityConverter.ColumnType
import nl.qbusict.cupboard.convert.EntityConverterFactory
import nl.qbusict.cupboard.convert.IndexBuilder

/**
 * Stores an entity as its JSON (the same Pascal-case JSON the server sends) in the [JSON] column,
 * and copies each top-level text, number or boolean value into a column of the same name, so rows
 * can be selected and ordered by them (for example "Id = ?" or "EndTimestamp DESC").
 *
 * The [ID] column is unique: writing an entity whose id is already stored replaces that row.
 * Rows are addressed by that id (the last segment of an item Uri), not by the numeric row id.
 */
class GsonEntityConverter<T>(
    private val gson: Gson,
    private val entityClass: Class<T>
) : EntityConverter<T> {

    private val columns: List<Column> = buildColumns(entityClass)

    /** Cupboard hands over cursors whose columns are in the order of [getColumns]. */
    private val jsonIndex = columns.indexOfFirst { it.name == JSON }

    override fun fromCursor(cursor: Cursor): T? {
        val index = jsonIndex
        if (index >= cursor.columnCount || cursor.isNull(index)) {
            return null
        }
        return gson.fromJson(cursor.getString(index), entityClass)
    }

    override fun toValues(entity: T, values: ContentValues) {
        val json = gson.toJsonTree(entity).asJsonObject
        for (column in columns) {
            if (column.name == ROW_ID || column.name == JSON) {
                continue
            }
            putValue(values, column, json)
        }
        values.put(JSON, gson.toJson(json))
    }

    override fun getColumns(): List<Column> = columns

    /**
     * Entities carry no numeric row id; the provider ignores the one cupboard appends to an item
     * Uri, so nothing is set here.
     */
    override fun setId(id: Long?, instance: T) {}

    /**
     * Cupboard appends this to an item Uri when deleting an entity; the provider finds the row by
     * the id segment before it, so every entity reports the same placeholder.
     */
    override fun getId(instance: T): Long = NO_ROW_ID

    override fun getTable(): String = ContentUri.getTable(entityClass)

    private fun putValue(values: ContentValues, column: Column, json: JsonObject) {
        // Some entities name their id "id" in their JSON; it fills the Id column all the same.
        val element = json.get(column.name) ?: if (column.name == ID) json.get(LOWER_CASE_ID) else null
        if (element == null || !element.isJsonPrimitive) {
            values.putNull(column.name)
            return
        }
        val primitive = element.asJsonPrimitive
        when (column.type) {
            ColumnType.INTEGER ->
                if (primitive.isBoolean) values.put(column.name, primitive.asBoolean)
                else values.put(column.name, primitive.asLong)
            ColumnType.REAL -> values.put(column.name, primitive.asDouble)
            else -> values.put(column.name, primitive.asString)
        }
    }

    /**
     * Registered as cupboard's entity converter factory, so every entity type in [entityClasses]
     * is stored by a [GsonEntityConverter]; other types are left to cupboard.
     */
    class Factory(
        private val gson: Gson,
        private val entityClasses: Collection<Class<*>>
    ) : EntityConverterFactory {

        override fun <T> create(cupboard: Cupboard, type: Class<T>): EntityConverter<T>? =
            if (entityClasses.contains(type)) GsonEntityConverter(gson, type) else null
    }

    companion object {
        const val ID = "Id"
        const val JSON = "Json"
        private const val LOWER_CASE_ID = "id"
        private const val ROW_ID = "_id"
        private const val NO_ROW_ID = 0L

        private fun buildColumns(entityClass: Class<*>): List<Column> {
            val columns = ArrayList<Column>()
            columns.add(Column(ROW_ID, ColumnType.INTEGER))
            columns.add(Column(ID, ColumnType.TEXT, IndexBuilder().unique().build()))

            var type: Class<*>? = entityClass
            while (type != null && type != Any::class.java) {
                for (field in type.declaredFields) {
                    if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers)) {
                        continue
                    }
                    val name = jsonName(field)
                    val columnType = columnType(field.type) ?: continue
                    if (name == ROW_ID || name == JSON || columns.any { it.name.equals(name, true) }) {
                        continue
                    }
                    columns.add(Column(name, columnType))
                }
                type = type.superclass
            }

            columns.add(Column(JSON, ColumnType.TEXT))
            return columns
        }

        private fun jsonName(field: Field): String =
            field.getAnnotation(SerializedName::class.java)?.value ?: field.name

        private fun columnType(type: Class<*>): ColumnType? = when {
            type == String::class.java || type.isEnum -> ColumnType.TEXT
            type == java.lang.Boolean::class.java || type == java.lang.Boolean.TYPE -> ColumnType.INTEGER
            type == java.lang.Long::class.java || type == java.lang.Long.TYPE -> ColumnType.INTEGER
            type == java.lang.Integer::class.java || type == java.lang.Integer.TYPE -> ColumnType.INTEGER
            type == java.lang.Short::class.java || type == java.lang.Short.TYPE -> ColumnType.INTEGER
            type == java.lang.Double::class.java || type == java.lang.Double.TYPE -> ColumnType.REAL
            type == java.lang.Float::class.java || type == java.lang.Float.TYPE -> ColumnType.REAL
            else -> null
        }
    }
}

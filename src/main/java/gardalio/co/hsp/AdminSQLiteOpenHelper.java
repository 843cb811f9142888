/*
 * Creates and rebuilds the app's local SQLite schema of five tables: sales, clients, payments,
 * expenses and expense reasons. SQLiteOpenHelper calls onCreate on a fresh database and onUpgrade
 * when the stored version is lower than the one passed to the superclass; onUpgrade then reuses
 * onCreate after dropping every table.
 */
package gardalio.co.hsp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Money and date columns are TEXT, so callers must format and parse them; idcliente links a
     * sale to a clientes row, but no foreign key enforces it.
     */
    public static final String CREAR_TABLA_VENTAS = ("CREATE TABLE ventas (idventa INTEGER PRIMARY KEY AUTOINCREMENT, idcliente INTEGER, valor TEXT, porcentaje TEXT, total TEXT, fechainicio TEXT, " +
            "fechafinal TEXT, fechapagototal TEXT, modalidad TEXT, numerocuotas TEXT, valorcuota TEXT, fecharegistro TEXT, papeleria TEXT, estado TEXT, " +
            "bandera TEXT)");

    public static final String CREAR_TABLA_CLIENTES = ("CREATE TABLE clientes (idcliente INTEGER PRIMARY KEY AUTOINCREMENT," +
            " cedula TEXT, nombres TEXT, apellidos TEXT, telcelular TEXT, telfijo TEXT, direccion TEXT, " +
            "direccionotro TEXT, email TEXT, orden INTEGER, fecharegistro TEXT, estado TEXT, bandera TEXT)");

    public static final String CREAR_TABLA_PAGOS = ("CREATE TABLE pagos (idpago INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "idventa INTEGER, valor INTEGER, latitud TEXT, longitud TEXT, fecharegistro TEXT, " +
            "estado TEXT, bandera TEXT)");

    public static final String CREAR_TABLA_GASTOS = ("CREATE TABLE gastos (idgasto INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "idmotivo INTEGER, valor TEXT, detalle TEXT, fecha TEXT)");

    public static final String CREAR_TABLA_MOTIVOS = ("CREATE TABLE motivos (idmotivo INTEGER PRIMARY KEY, nombre TEXT)");


    public AdminSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The superclass always receives the literal 3, whatever version is passed in, so raising
        // this literal is what makes existing installs run onUpgrade.
        super(context, name, factory, 3);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREAR_TABLA_VENTAS);
        db.execSQL(CREAR_TABLA_CLIENTES);
        db.execSQL(CREAR_TABLA_PAGOS);
        db.execSQL(CREAR_TABLA_GASTOS);
        db.execSQL(CREAR_TABLA_MOTIVOS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored row, because each table is dropped and onCreate rebuilds
        // it empty with no data migration.
        db.execSQL("DROP TABLE IF EXISTS ventas");
        db.execSQL("DROP TABLE IF EXISTS pagos");
        db.execSQL("DROP TABLE IF EXISTS clientes");
        db.execSQL("DROP TABLE IF EXISTS gastos");
        db.execSQL("DROP TABLE IF EXISTS motivos");

        onCreate(db);
    }
}

-- Seed data of the HSP stand-in server (stubs/): domain "demo". Money in pesos; dates relative to today.
CREATE TABLE app (version VARCHAR(20));
CREATE TABLE usuarios (id_usuario INT PRIMARY KEY, dominio VARCHAR(40), usuario VARCHAR(40), clave VARCHAR(40),
    nombre VARCHAR(80), perfil VARCHAR(2), perfil_nom VARCHAR(40), idoficina VARCHAR(10), tipo VARCHAR(20),
    estado VARCHAR(20), cadena VARCHAR(40), p1 VARCHAR(10), p7 VARCHAR(10), p8 VARCHAR(10), p12 VARCHAR(10),
    p17 VARCHAR(10), p18 VARCHAR(10), p20 VARCHAR(10), p21 VARCHAR(10), p31 VARCHAR(10));
CREATE TABLE clientes (id_cliente INT AUTO_INCREMENT PRIMARY KEY, dominio VARCHAR(40), id_usuario INT, cedula VARCHAR(20),
    nombres VARCHAR(80), apellidos VARCHAR(80), telcelular VARCHAR(20), telfijo VARCHAR(20), direccion VARCHAR(120),
    direccion_otro VARCHAR(120), email VARCHAR(80), orden INT, fecha_registro TIMESTAMP, estado VARCHAR(2));
CREATE TABLE ventas (id_venta INT AUTO_INCREMENT PRIMARY KEY, id_cliente INT, id_usuario INT, tipo VARCHAR(20),
    valor BIGINT, porcentaje INT, total BIGINT, fecha_inicio DATE, fecha_final DATE, fecha_pagototal DATE,
    modalidad VARCHAR(2), numero_cuotas INT, valor_cuota BIGINT, fecha_registro TIMESTAMP, papeleria BIGINT,
    estado VARCHAR(20));
CREATE TABLE pagos (id_pago INT AUTO_INCREMENT PRIMARY KEY, id_venta INT, id_usuario INT, valor BIGINT, valor_c BIGINT,
    latitud VARCHAR(30), longitud VARCHAR(30), fecha_registro TIMESTAMP, estado VARCHAR(2));
CREATE TABLE marcas_clavo (id INT AUTO_INCREMENT PRIMARY KEY, id_cliente INT, estado VARCHAR(2), obs VARCHAR(200),
    id_usuario INT, tipo VARCHAR(40), fecha TIMESTAMP);
CREATE TABLE tipos (id_tipo INT AUTO_INCREMENT PRIMARY KEY, dominio VARCHAR(40), nombre VARCHAR(80));
CREATE TABLE movimientos (id_movimiento INT AUTO_INCREMENT PRIMARY KEY, fecha TIMESTAMP, id_usuario INT, valor BIGINT,
    id_tipo INT, detalle VARCHAR(200), estado VARCHAR(2));

INSERT INTO app VALUES ('1.0');

INSERT INTO usuarios VALUES
 (1, 'demo', 'DEMO1', 'demo1', 'Demo Cobrador', '4', 'COBRADOR', '1', 'AGRUPADO', 'ACTIVO', '', '20', '1', '5', '0', '0', '0', '0', '0', '1'),
 (2, 'demo', 'DEMO2', 'demo2', 'Demo Capital', '4', 'COBRADOR', '1', 'CAPITAL', 'ACTIVO', '', '10', '0', '0', '0', '0', '0', '0', '0', '0'),
 (3, 'demo', 'SUPER', 'super1', 'Demo Supervisor', '6', 'SUPERVISOR', '1', 'AGRUPADO', 'ACTIVO', '', '20', '0', '0', '0', '0', '0', '0', '0', '0');

INSERT INTO clientes (id_cliente, dominio, id_usuario, cedula, nombres, apellidos, telcelular, telfijo, direccion, direccion_otro, email, orden, fecha_registro, estado) VALUES
 (1, 'demo', 1, '1001', 'Ana', 'Gomez', '3001112233', '4441111', 'Calle 1 # 2-3', 'Tienda La Esquina', 'ana@demo.co', 1, DATEADD(DAY, -90, LOCALTIMESTAMP), '1'),
 (2, 'demo', 1, '1002', 'Luis', 'Perez', '3002223344', '4442222', 'Carrera 4 # 5-6', 'Taller', '', 2, DATEADD(DAY, -60, LOCALTIMESTAMP), '1'),
 (3, 'demo', 1, '1003', 'Marta', 'Ruiz', '3003334455', '', 'Calle 7 # 8-9', '', '', 3, DATEADD(DAY, -30, LOCALTIMESTAMP), '1'),
 (4, 'demo', 1, '1004', 'Pedro', 'Diaz', '3004445566', '', 'Calle 10 # 11-12', '', '', 4, DATEADD(DAY, -120, LOCALTIMESTAMP), '2'),
 (5, 'demo', 2, '2001', 'Sofia', 'Lopez', '3005556677', '', 'Avenida 13 # 14-15', 'Panaderia', '', 1, DATEADD(DAY, -90, LOCALTIMESTAMP), '1'),
 (6, 'demo', 2, '2002', 'Jorge', 'Mora', '3006667788', '', 'Avenida 16 # 17-18', '', '', 2, DATEADD(DAY, -60, LOCALTIMESTAMP), '1');
ALTER TABLE clientes ALTER COLUMN id_cliente RESTART WITH 100;

INSERT INTO ventas (id_venta, id_cliente, id_usuario, tipo, valor, porcentaje, total, fecha_inicio, fecha_final, fecha_pagototal, modalidad, numero_cuotas, valor_cuota, fecha_registro, papeleria, estado) VALUES
 (1, 1, 1, 'AGRUPADO', 200000, 20, 240000, DATEADD(DAY, -30, CURRENT_DATE), DATEADD(DAY, -6, CURRENT_DATE), NULL, '1', 24, 10000, DATEADD(DAY, -30, LOCALTIMESTAMP), 10000, 'ACTIVA'),
 (2, 2, 1, 'AGRUPADO', 100000, 20, 120000, DATEADD(DAY, -10, CURRENT_DATE), DATEADD(DAY, 14, CURRENT_DATE), NULL, '1', 24, 5000, DATEADD(DAY, -10, LOCALTIMESTAMP), 5000, 'ACTIVA'),
 (3, 3, 1, 'AGRUPADO', 300000, 20, 360000, DATEADD(DAY, -5, CURRENT_DATE), DATEADD(DAY, 25, CURRENT_DATE), NULL, '1', 30, 12000, DATEADD(DAY, -5, LOCALTIMESTAMP), 15000, 'ACTIVA'),
 (4, 4, 1, 'AGRUPADO', 100000, 20, 120000, DATEADD(DAY, -60, CURRENT_DATE), DATEADD(DAY, -36, CURRENT_DATE), NULL, '1', 24, 5000, DATEADD(DAY, -60, LOCALTIMESTAMP), 5000, 'ACTIVA'),
 (5, 5, 2, 'CAPITAL', 500000, 10, 500000, DATEADD(DAY, -60, CURRENT_DATE), DATEADD(DAY, 300, CURRENT_DATE), NULL, '4', 12, 50000, DATEADD(DAY, -60, LOCALTIMESTAMP), 0, 'ACTIVA'),
 (6, 6, 2, 'CAPITAL', 300000, 10, 300000, DATEADD(DAY, -20, CURRENT_DATE), DATEADD(DAY, 340, CURRENT_DATE), NULL, '4', 12, 30000, DATEADD(DAY, -20, LOCALTIMESTAMP), 0, 'ACTIVA');
ALTER TABLE ventas ALTER COLUMN id_venta RESTART WITH 100;

INSERT INTO pagos (id_venta, id_usuario, valor, valor_c, latitud, longitud, fecha_registro, estado) VALUES
 (1, 1, 10000, 0, '', '', DATEADD(DAY, -29, LOCALTIMESTAMP), '1'),
 (1, 1, 10000, 0, '', '', DATEADD(DAY, -20, LOCALTIMESTAMP), '1'),
 (1, 1, 20000, 0, '', '', DATEADD(DAY, -12, LOCALTIMESTAMP), '1'),
 (2, 1, 20000, 0, '', '', DATEADD(DAY, -5, LOCALTIMESTAMP), '1'),
 (2, 1, 10000, 0, '', '', DATEADD(DAY, -1, LOCALTIMESTAMP), '1'),
 (2, 1, 5000, 0, '', '', LOCALTIMESTAMP, '1'),
 (3, 1, 12000, 0, '', '', DATEADD(DAY, -2, LOCALTIMESTAMP), '1'),
 (4, 1, 5000, 0, '', '', DATEADD(DAY, -50, LOCALTIMESTAMP), '1'),
 (5, 2, 50000, 0, '', '', DATEADD(DAY, -30, LOCALTIMESTAMP), '1'),
 (5, 2, 50000, 100000, '', '', DATEADD(DAY, -1, LOCALTIMESTAMP), '1'),
 (6, 2, 30000, 0, '', '', DATEADD(DAY, -3, LOCALTIMESTAMP), '1');

INSERT INTO tipos (dominio, nombre) VALUES ('demo', 'Gasolina'), ('demo', 'Almuerzo'), ('demo', 'Papeleria');

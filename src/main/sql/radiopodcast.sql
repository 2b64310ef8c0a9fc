-- Remote catalogue of RadioPodcast (MySQL / MariaDB).
-- last_update: date of the last change of a country's stations (rp_paises) and of a station's
-- programmes (rp_emisoras); the app reads the lists again only when it is newer than its copy.
CREATE TABLE IF NOT EXISTS rp_paises (
  cod_pais CHAR(2) PRIMARY KEY,
  last_update DATE
);

CREATE TABLE IF NOT EXISTS rp_emisoras (
  id_emisora INT PRIMARY KEY,
  nom_emisora VARCHAR(255) NOT NULL,
  cod_pais CHAR(2) NOT NULL,
  logo MEDIUMBLOB NOT NULL,
  last_update DATE
);

CREATE TABLE IF NOT EXISTS rp_programas (
  id_programa INT PRIMARY KEY,
  nom_programa VARCHAR(255) NOT NULL,
  url_rss VARCHAR(1024) NOT NULL,
  id_emisora INT NOT NULL
);

#!/bin/sh
# Stand-in for the patch server (the real one can't be had here): usage: patch-server.sh DIR PORT.
# Zips stubs/client/ into DIR/1.06.140112.zip, writes the patch data DIR/1.06.140112.xml that
# points at it, then serves DIR on 127.0.0.1:PORT until stopped.
set -e
dir=$1
port=$2
mkdir -p "$dir"
rm -f "$dir/1.06.140112.zip"
jar --create --no-manifest --file "$dir/1.06.140112.zip" -C "$(dirname "$0")/client" .
download=$(wc -c < "$dir/1.06.140112.zip")
extract=$(jar --list --verbose --file "$dir/1.06.140112.zip" | awk '{ sum += $1 } END { print sum }')
cat > "$dir/1.06.140112.xml" <<XML
<patch file="1.06.140112.zip" download="$download" extract="$extract">
  <mirror url="http://localhost:$port/1.06.140112.zip"/>
</patch>
XML
exec python3 -m http.server "$port" --bind 127.0.0.1 --directory "$dir"

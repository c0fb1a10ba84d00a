#!/usr/bin/env bash
# Writes com.evvofen.wtconflicts.Res, the list of bundled game files that MainData installs:
# each file under the assets folder with its size, md5 and the asset pieces it is joined from.
# Usage: res.sh <assets dir> <generated sources dir>
set -euo pipefail
assets=$1
out=$2/com/evvofen/wtconflicts
mkdir -p "$out"
cd "$assets"
files=$(find . -type f ! -name '.*' | sed 's|^\./||' | LC_ALL=C sort)
{
  echo "package com.evvofen.wtconflicts;"
  echo
  echo "public final class Res {"
  echo "  public static final String[] files = {"
  for f in $files; do echo "    \"$f\","; done
  echo "  };"
  echo "  public static final int[] sizes = {"
  for f in $files; do echo "    $(stat -c %s "$f"),"; done
  echo "  };"
  echo "  public static final String[] md5 = {"
  for f in $files; do echo "    \"$(md5sum "$f" | cut -d' ' -f1)\","; done
  echo "  };"
  echo "  public static final String[][] pieces = {"
  for f in $files; do echo "    { \"$f\" },"; done
  echo "  };"
  echo "}"
} > "$out/Res.java"
